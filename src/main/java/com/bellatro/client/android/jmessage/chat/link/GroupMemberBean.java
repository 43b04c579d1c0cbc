package com.bellatro.client.android.jmessage.chat.link;

/** A member row of a group's member lists (the listed UserAdapterBean rows). */
public interface GroupMemberBean {

    long getUid();

    /** 0 for a member row, 1 for a section header. */
    int getType();

    String getAvatar();

    /** Not choosable on a choose screen. */
    boolean isDisabled();

    boolean isChecked();

    void setChecked(boolean checked);
}
