package com.bellatro.client.android.jmessage.chat.adapter.bean;

import com.bellatro.client.android.util.PinyinConverter;

/** A mobile number of the phone's contacts, with the first letter of the name for the side bar. */
public class LocalContactAdapterBean {

    public final String mName, mMobile, mLetter;
    /** Invited to the group on this screen. */
    public boolean mIsInvited;

    public LocalContactAdapterBean(String name, String mobile) {
        mName = name == null ? "" : name;
        mMobile = mobile;
        String p = PinyinConverter.toPinyin(mName).toUpperCase();
        mLetter = p.length() > 0 && p.charAt(0) >= 'A' && p.charAt(0) <= 'Z' ? p.substring(0, 1) : "#";
    }
}
