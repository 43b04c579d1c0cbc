/*
 * Declares no fields or methods, so only its type carries meaning.
 */
package com.quadavik.event;

public class PurchasePublishedEvent {
}
