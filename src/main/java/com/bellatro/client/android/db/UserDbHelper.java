package com.bellatro.client.android.db;

import com.bellatro.client.android.adapterbean.UserAdapterBean;

/** Cache of the chat users met by the signed-in user, kept in a per-user table of "bellatro.db". */
public final class UserDbHelper {

    private static long myUid;

    public static void init(long uid) {
        myUid = uid;
    }

    private static String table() {
        return AdapterBeanDao.getTableName(UserAdapterBean.class, myUid);
    }

    /** The cached user, or null when unknown. */
    public static UserAdapterBean getUser(long uid) {
        return AdapterBeanDao.queryFirst("bellatro.db", table(), UserAdapterBean.class, null, "mUid = ?",
                new String[] { String.valueOf(uid) }, null, null, null);
    }

    public static UserAdapterBean getUserByUid(long uid) {
        return getUser(uid);
    }

    public static void saveUser(UserAdapterBean user) {
        String[] args = { String.valueOf(user.mUid) };
        if (getUser(user.mUid) == null) {
            AdapterBeanDao.insertIntoTable("bellatro.db", table(), user.toContentValues());
        } else {
            AdapterBeanDao.updateInTable("bellatro.db", table(), user.toContentValues(), "mUid = ?", args);
        }
    }
}
