/*
 * Holds one user id in a public long that the constructor sets.
 */
package com.quadavik.event;

public class ContactChangedEvent {

    public long uid;

    public ContactChangedEvent(long uid) {
        this.uid = uid;
    }
}
