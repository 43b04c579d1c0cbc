package com.quadavik.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.AdapterBeanDao;

import java.util.List;

/** The signed-in user's friends: a per-user UserAdapterBean table of "myfriends.db" with letter header rows. */
public class BizAdapterBeanDao extends AdapterBeanDao {

    static final String FRIENDS_ORDER = "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC";

    /** The friends' table of that user (created when missing). */
    public static String getTableName(long uid) {
        return getDbPath(UserAdapterBean.class, uid);
    }

    /** Friend rows and letter headers in letter order; industryId -1 = all, else that industry's friends only. */
    public static Cursor queryFriends(SQLiteDatabase database, String table, int industryId) {
        return industryId == -1 ? database.query("\"" + table + "\"", null, null, null, null, null, FRIENDS_ORDER)
                : database.query("\"" + table + "\"", null, "mViewType = 0 AND mIndustry = ?",
                        new String[] { String.valueOf(industryId) }, null, null, FRIENDS_ORDER);
    }

    /** A page of my friends (no header rows), optionally those whose name, pinyin or company contain keyword. */
    public static List<UserAdapterBean> queryContacts(long myUid, int offset, int limit, String keyword) {
        String where = "mViewType = 0";
        String[] args = null;
        if (keyword != null && keyword.trim().length() > 0) {
            where += " AND mSearchGlobalWord LIKE ?";
            args = new String[] { "%" + keyword.trim().toLowerCase() + "%" };
        }
        return query("myfriends.db", getTableName(myUid), UserAdapterBean.class, null, where, args, null, null,
                FRIENDS_ORDER, Math.max(0, offset) + "," + Math.max(0, limit));
    }

    /** My friend of that uid, or null. */
    public static UserAdapterBean findUser(long myUid, long uid) {
        return queryFirst("myfriends.db", getTableName(myUid), UserAdapterBean.class, null, "mUid = ? AND mViewType = 0",
                new String[] { String.valueOf(uid) }, null, null, null);
    }

    public static UserAdapterBean getUser(long myUid, long uid) {
        return findUser(myUid, uid);
    }
}
