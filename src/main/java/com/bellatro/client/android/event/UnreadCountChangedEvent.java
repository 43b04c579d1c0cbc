/*
 * An empty marker event: its type alone is the message.
 */
package com.bellatro.client.android.event;

public class UnreadCountChangedEvent {
}
