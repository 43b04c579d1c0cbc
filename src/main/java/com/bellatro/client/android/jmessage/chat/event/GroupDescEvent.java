package com.bellatro.client.android.jmessage.chat.event;

/** The description of a group was changed. */
public class GroupDescEvent {

    public final long groupId;
    public final String desc;

    public GroupDescEvent(long groupId, String desc) {
        this.groupId = groupId;
        this.desc = desc;
    }
}
