package com.bellatro.client.android.jmessage.chat.event;

/** A join step of a user ended: the profile needed to apply was saved, or the user joined a group. */
public class GroupJoinEvent {

    public final long inviteUserId;
    public final boolean success;

    public GroupJoinEvent(long inviteUserId, boolean success) {
        this.inviteUserId = inviteUserId;
        this.success = success;
    }
}
