package com.bellatro.client.android.jmessage.chat.link;

/** A user as the chat code sees it: the signed-in User and the listed UserAdapterBean rows. */
public interface UserInfoBean {

    long getUid();

    boolean isLogin();

    /** Membership level, 0 for none. */
    int getMemberLevel();
}
