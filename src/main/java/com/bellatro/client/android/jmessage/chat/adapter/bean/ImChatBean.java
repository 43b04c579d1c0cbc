package com.bellatro.client.android.jmessage.chat.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/** A row of the message centre: a conversation with a user or a group, or a special row (mSpecialId below 0). */
public class ImChatBean implements AbstractBaseAdapter.AdapterBean {

    public boolean mIsSpecialChat;
    public int mSpecialId;
    /** The peer of a one-to-one conversation, or 0. */
    public long mTargetUid;
    /** The group of a group conversation, or 0. */
    public long mGroupId;
    public String mTitleName = "", mAvatar = "";
    public int mUnReadNumber;
    public String mLastMsgContent = "", mLastMsgShowTime = "";
    public long mLastMsgTime;
}
