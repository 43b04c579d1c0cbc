/*
 * Carries the id of a group the user left.
 */
package com.bellatro.client.android.jmessage.chat.event;

/** I left a group. */
public class GroupQuitEvent {

    public final long groupId;

    public GroupQuitEvent(long groupId) {
        this.groupId = groupId;
    }
}
