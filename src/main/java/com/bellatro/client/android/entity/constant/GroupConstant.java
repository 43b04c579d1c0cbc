package com.bellatro.client.android.entity.constant;

import com.quadavik.R;

/** Names and icons of the topic groups (ids from 1). */
public final class GroupConstant {

    static final String[] NAMES = { "", "行业交流", "供求信息", "创业合作", "展会活动" };

    public static String getGroupName(int groupId) {
        return groupId > 0 && groupId < NAMES.length ? NAMES[groupId] : "";
    }

    public static int getGroupIconDrawableResouce(int groupId) {
        return R.drawable.ic_topic_group;
    }
}
