/*
 * Holds a changed flag, a user id and an industry id, each stored unchanged by the constructor in
 * a public field.
 */
package com.quadavik.event;

public class FriendChangeEvent {

    public boolean isChanged;
    /** 0 or -1 = none. */
    public long uid;
    /** -1 = all. */
    public int industryId;

    public FriendChangeEvent(boolean isChanged, long uid, int industryId) {
        this.isChanged = isChanged;
        this.uid = uid;
        this.industryId = industryId;
    }
}
