/*
 * Keeps the signed-in user's friends in a per-user table of myfriends.db and syncs it from the
 * server. The one shared instance runs startSync, which fetches pages of 100 until a shorter page
 * arrives. Then save replaces the table in one transaction, writing a letter header row before the
 * first friend of each initial. Friends have mViewType 0, and the queries tell them apart from
 * headers by that value. done clears the syncing flag and posts both loaded events after success
 * or error; only a successful sync moves lastSyncTime.
 */
package com.quadavik.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.quadavik.event.FriendListLoadedEvent;
import com.quadavik.event.FriendsLoadedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cn.jpush.im.android.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's friends: a per-user UserAdapterBean table of "myfriends.db" with letter header rows,
 * and the one object that fills it from the server (FriendListLoadedEvent and FriendsLoadedEvent when done).
 */
public class BizAdapterBeanDao extends AdapterBeanDao {

    private static final BizAdapterBeanDao sync = new BizAdapterBeanDao();
    private volatile boolean syncing;
    private volatile long lastSyncTime;

    /**
     * The activity is ignored; both lookups return the one shared instance.
     */
    public static BizAdapterBeanDao getInstance(Activity activity) {
        return sync;
    }

    public static BizAdapterBeanDao getMainActivity(Activity activity) {
        return sync;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /** When the last sync ended, 0 = never. */
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /** Friends stored for the signed-in user. */
    public int getCount() {
        // Counts only mViewType 0 rows, so headers are left out: 3 friends under two initials
        // store 5 rows and count 3.
        return countRows("myfriends.db", getTableName(ServiceManager.getInstance().getCurrentUser().uid), "mViewType = 0", null);
    }

    public boolean hasCache() {
        return getCount() > 0;
    }

    /** Loads the list afresh. */
    public void reset() {
        // If a sync is already running, startSync returns without fetching, and lastSyncTime stays
        // 0 until that sync succeeds.
        lastSyncTime = 0;
        startSync();
    }

    /** Fetches every page of my friends, then replaces the stored list (unless a sync is running). */
    public synchronized void startSync() {
        // synchronized and the flag together let at most one sync start at a time; the flag stays
        // set until done runs.
        if (syncing) {
            return;
        }
        syncing = true;
        // Captured now, so the rows go to the table of whoever was signed in when the sync
        // started.
        final User me = ServiceManager.getInstance().getCurrentUser();
        final ArrayList<UserAdapterBean> friends = new ArrayList<UserAdapterBean>();
        ServiceManager.getInstance().getMyFriends(1, 100, new ApiCallback<JSONObject>() {
            int page = 1;

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) throws Exception {
                JSONArray array = json.getJSONObject("Result").optJSONArray("userArray");
                friends.addAll(UserAdapterBean.fromJSONArray(null, array, false));
                // A full page of 100 may have more behind it, so the same callback asks for the
                // next page. With 230 friends, pages of 100, 100 and 30 arrive, and the third ends
                // the sync.
                if (array != null && array.length() >= 100) {
                    ServiceManager.getInstance().getMyFriends(++page, 100, this);
                } else {
                    save(me, friends);
                    // Set only here, so a failed sync leaves the previous time.
                    lastSyncTime = System.currentTimeMillis();
                    done();
                }
            }

            @Override
            public void onError(Exception e) {
                // An error drops the pages collected so far, leaves the stored list as it was and
                // still posts the loaded events.
                done();
            }
        });
    }

    private void done() {
        syncing = false;
        EventBus.getDefault().post(new FriendListLoadedEvent());
        EventBus.getDefault().post(new FriendsLoadedEvent());
    }

    private static void save(User me, List<UserAdapterBean> friends) {
        String table = getTableName(me.uid);
        SQLiteDatabase database = openDatabase("myfriends.db");
        HashSet<String> letters = new HashSet<String>();
        database.beginTransaction();
        try {
            // Delete and inserts share one transaction; an exception before
            // setTransactionSuccessful rolls the delete back and keeps the old list.
            database.delete("\"" + table + "\"", null, null);
            for (UserAdapterBean friend : friends) {
                // HashSet.add is true only the first time an initial appears, so each letter gets
                // exactly one header, however many friends share it.
                if (letters.add(friend.mUNameUpperCaseFirstChar)) {
                    UserAdapterBean header = new UserAdapterBean(friend.mUNameUpperCaseFirstChar, 1);
                    header.mUNameUpperCaseFirstChar = friend.mUNameUpperCaseFirstChar;
                    // The empty pinyin sorts the header ahead of its letter's friends under
                    // FRIENDS_ORDER.
                    header.mUNameLowerCasePinyin = "";
                    database.insert("\"" + table + "\"", null, header.toContentValues());
                }
                database.insert("\"" + table + "\"", null, friend.toContentValues());
                me.addFriend(friend.mUid);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Orders by initial, then lower-case pinyin, then view type descending for rows that tie on
     * both.
     */
    static final String FRIENDS_ORDER = "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC";

    /** The friends' table of that user (created when missing). */
    public static String getTableName(long uid) {
        return getDbPath(UserAdapterBean.class, uid);
    }

    /** Friend rows and letter headers in letter order; industryId -1 = all, else that industry's friends only. */
    public static Cursor queryFriends(SQLiteDatabase database, String table, int industryId) {
        // With -1, friends and headers come back together; any other id returns that industry's
        // friends without headers.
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
            // The keyword is trimmed and lower-cased inside LIKE wildcards, so " Li " becomes
            // "%li%"; a null or blank keyword lists all friends.
            args = new String[] { "%" + keyword.trim().toLowerCase() + "%" };
        }
        // Negative offset and limit are clamped to 0, so limit -5 becomes "offset,0" and returns
        // no rows.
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

    /** The signed-in user's friend of that uid in the friend database, or null. */
    public static UserAdapterBean queryUser(SQLiteDatabase database, long uid) {
        // Limited to one row; only mViewType 0 rows match, so a header never comes back.
        Cursor cursor = database.query("\"" + getTableName(ServiceManager.getInstance().getCurrentUser().uid) + "\"", null,
                "mUid = ? AND mViewType = 0", new String[] { String.valueOf(uid) }, null, null, null, "1");
        try {
            // A missing friend gives null, and the cursor is closed either way.
            return cursor.moveToFirst() ? fromCursor(cursor, UserAdapterBean.class) : null;
        } finally {
            cursor.close();
        }
    }
}
