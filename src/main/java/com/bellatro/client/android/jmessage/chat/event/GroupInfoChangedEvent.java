package com.bellatro.client.android.jmessage.chat.event;

/** The locally stored copy of a group changed. */
public class GroupInfoChangedEvent {

    public final long groupId;

    public GroupInfoChangedEvent(long groupId) {
        this.groupId = groupId;
    }
}
