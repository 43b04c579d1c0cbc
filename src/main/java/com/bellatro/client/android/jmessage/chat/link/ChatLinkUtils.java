package com.bellatro.client.android.jmessage.chat.link;

import com.bellatro.client.android.service.ServiceManager;

/** Web pages of the group activities on the app's server. */
public final class ChatLinkUtils {

    public static String activityDetailLink(long activityId) {
        return ServiceManager.BASE_URL + "/h5/group/activity.jsp?id=" + activityId;
    }

    public static String groupActivityListLink(long groupId) {
        return ServiceManager.BASE_URL + "/h5/group/activities.jsp?groupId=" + groupId;
    }
}
