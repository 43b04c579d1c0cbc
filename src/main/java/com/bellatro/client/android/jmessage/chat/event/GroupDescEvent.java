package com.bellatro.client.android.jmessage.chat.event;

/** The description of a group was changed (and stored: the group's info changed). */
public class GroupDescEvent extends GroupInfoChangedEvent {

    public final String desc;

    public GroupDescEvent(long groupId, String desc) {
        super(groupId);
        this.desc = desc;
    }
}
