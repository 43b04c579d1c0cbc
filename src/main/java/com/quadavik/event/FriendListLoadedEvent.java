/*
 * Has no members at all; receivers can tell it apart only by its type.
 */
package com.quadavik.event;

public class FriendListLoadedEvent {
}
