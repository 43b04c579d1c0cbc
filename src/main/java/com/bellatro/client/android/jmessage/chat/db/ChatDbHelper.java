/*
 * Keeps IM groups in a per-user table of "bellatro.db". The table is chosen by the uid given to
 * init, or by the current user's uid while that is 0 or below. saveGroup first looks the group up
 * by mGroupId, then updates the found row or inserts a new one.
 */
package com.bellatro.client.android.jmessage.chat.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.service.ServiceManager;

/** The signed-in user's IM groups kept locally (a per-user ImGroupBean table of "bellatro.db"). */
public final class ChatDbHelper {

    private static long myUid;

    public static void init(long uid) {
        myUid = uid;
    }

    private static String table() {
        // Example: before any init call, or after init(0), every lookup falls back to the
        // signed-in user's uid to pick the table.
        return AdapterBeanDao.getTableName(ImGroupBean.class, myUid > 0 ? myUid : ServiceManager.getInstance().getCurrentUser().uid);
    }

    /** The stored group, or null. */
    public static ImGroupBean getGroup(long groupId) {
        return AdapterBeanDao.queryFirst("bellatro.db", table(), ImGroupBean.class, null, "mGroupId = ?",
                new String[] { String.valueOf(groupId) }, null, null, null);
    }

    public static void saveGroup(ImGroupBean group) {
        if (getGroup(group.mGroupId) == null) {
            AdapterBeanDao.insertIntoTable("bellatro.db", table(), group.toContentValues());
        } else {
            AdapterBeanDao.updateInTable("bellatro.db", table(), group.toContentValues(), "mGroupId = ?",
                    new String[] { String.valueOf(group.mGroupId) });
        }
    }
}
