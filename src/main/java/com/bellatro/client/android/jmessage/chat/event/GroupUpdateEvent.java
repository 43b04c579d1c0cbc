package com.bellatro.client.android.jmessage.chat.event;

/** A group's data (name, avatar, latest message) changed. */
public class GroupUpdateEvent {

    public final long groupId;

    public GroupUpdateEvent(long groupId) {
        this.groupId = groupId;
    }
}
