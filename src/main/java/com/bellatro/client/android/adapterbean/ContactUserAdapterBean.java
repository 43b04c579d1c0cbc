package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.client.android.service.User;
import com.bellatro.client.android.util.PinyinConverter;
import com.quadavik.db.LocalContact2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A phone contact with a mobile number, its name's pinyin and first letter ("#" when none), chosen or not. */
public class ContactUserAdapterBean {

    public String mClientId, mName, mMobile, mPinyin, mLetter;
    public boolean mIsSelected;

    /**
     * The contacts that have a mobile number other than mine, leaving out those whose client id
     * (as a number) or server user id is in the exclusion lists (null = none).
     */
    public static List<ContactUserAdapterBean> fromLocalContacts(User me, Context context, List<LocalContact2> contacts,
            Collection<Long> excludedIds, Collection<Long> excludedServerIds) {
        List<ContactUserAdapterBean> list = new ArrayList<ContactUserAdapterBean>();
        for (LocalContact2 c : contacts) {
            String mobile = c.mobilePhone == null ? "" : c.mobilePhone.replaceAll("[^0-9+]", "");
            if (mobile.length() == 0 || mobile.equals(me.mobilePhone)
                    || (excludedIds != null && excludedIds.contains(id(c.clientId)))
                    || (excludedServerIds != null && excludedServerIds.contains(c.serverId))) {
                continue;
            }
            ContactUserAdapterBean b = new ContactUserAdapterBean();
            b.mClientId = c.clientId;
            b.mName = c.chineseName == null || c.chineseName.length() == 0 ? mobile : c.chineseName;
            b.mMobile = mobile;
            b.mPinyin = PinyinConverter.toPinyin(b.mName).toUpperCase();
            b.mLetter = b.mPinyin.length() > 0 && b.mPinyin.charAt(0) >= 'A' && b.mPinyin.charAt(0) <= 'Z' ? b.mPinyin.substring(0, 1) : "#";
            list.add(b);
        }
        return list;
    }

    /** The client id as a number (-1 when it is none). */
    public static long id(String clientId) {
        try {
            return Long.parseLong(clientId);
        } catch (Exception e) {
            return -1;
        }
    }
}
