/*
 * Extends the chat test server's seed with the people-area rows and adds helpers that its
 * subclasses share. The helpers open a contacts-tab cell, build friend rows, register a
 * phone-contacts provider, and flatten an adapter to names. They also read the latest toast, take
 * the next started intent, and fetch ME's server row. Tests read server state back through
 * server.find and server.table after the screens act.
 */
package com.quadavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListAdapter;

import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.ChatTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat test server plus the people area's rows: users 10004 赵敏 and 10005 钱进, my contacts
 * 李娜 and 王强 (李娜's: 王强 and me), group types, my topic group 5 with 赵敏's application,
 * group event 9, two visits, hot tags, company apply 4; phone contacts when phones() is called.
 */
public abstract class PeopleTestCase extends ChatTestCase {

    /**
     * The uids of the two users added here, whom no seeded friend row links to ME.
     */
    protected static final long ZHAO = 10004, QIAN = 10005;

    @Override
    protected void seed(JSONObject store) throws Exception {
        // The parent seed must run first, because it creates the "users" array read below;
        // getJSONArray throws JSONException if the key is missing.
        super.seed(store);
        JSONArray users = store.getJSONArray("users");
        // Giving the first parent user companyId 1 puts it in one company with 赵敏, while the
        // regTime values 1, 3, 5 and 4 fix the order of the just-joined list.
        users.getJSONObject(0).put("companyId", 1).put("regTime", 1);
        users.getJSONObject(1).put("regTime", 3);
        users.put(new JSONObject().put("uid", ZHAO).put("chineseName", "赵敏").put("company", "示例贸易有限公司").put("companyId", 1)
                .put("personIUCode", "201").put("demandInfo", "求购面料").put("regTime", 5));
        users.put(new JSONObject().put("uid", QIAN).put("chineseName", "钱进").put("company", "钱记布行").put("supplyInfo", "供应面料")
                .put("tagIds", new JSONArray().put(7)).put("regTime", 4));
        // Friend rows are one-way: ME→李娜, ME→王强, 李娜→王强 and 李娜→ME, which makes 王强 the single
        // contact ME and 李娜 have in common.
        store.put("friends", new JSONArray().put(friend(ME, LINA)).put(friend(ME, WANG)).put(friend(LINA, WANG)).put(friend(LINA, ME)));
        store.put("groupTypes", new JSONArray().put(new JSONObject().put("dictName", "行业交流").put("dictValue", 1))
                .put(new JSONObject().put("dictName", "同城").put("dictValue", 2)));
        store.put("topicGroups", new JSONArray().put(new JSONObject().put("id", 5).put("name", "面料采购群").put("intro", "采购交流")
                .put("ownerUid", ME).put("memberUids", new JSONArray().put(ME))));
        // 赵敏's open application to join group 5, which ME owns and is the only member of.
        store.put("topicGroupApplies", new JSONArray().put(new JSONObject().put("id", 1).put("groupId", 5).put("uid", ZHAO)));
        store.put("groupEvents", new JSONArray().put(new JSONObject().put("id", 9).put("memberUids", new JSONArray().put(LINA).put(WANG))));
        store.put("visits", new JSONArray().put(new JSONObject().put("uid", ME).put("visitorUid", LINA).put("time", 2))
                .put(new JSONObject().put("uid", ME).put("visitorUid", ZHAO).put("time", 3)));
        // The second tag has keywords and no id or content.
        store.put("hotPeopleTags", new JSONArray().put(new JSONObject().put("id", 7).put("content", "面料商")).put(new JSONObject().put("keywords", "纱线")));
        store.put("companyApplies", new JSONArray().put(new JSONObject().put("id", 4).put("uid", ME).put("status", 1)));
    }

    @Before
    public void allowGroups() {
        // Being @Before in the base class, this runs before every test of every subclass.
        Harness.allowActivityGroups();
    }

    /** Taps header cell id of the contacts tab (main tab 2) and opens the screen it starts. */
    protected <T extends Activity> T contactsCell(int id, Class<T> screen) throws Exception {
        // The cast requires tab 2 to be MyFriendListActivity, and it throws ClassCastException
        // otherwise.
        MyFriendListActivity a = (MyFriendListActivity) mainTab(2);
        // The started screen is looked for on the tab's parent activity, not on the tab itself.
        return tap(a.getParent(), a.findViewById(id), screen);
    }

    static JSONObject friend(long uid, long friendUid) throws Exception {
        return new JSONObject().put("uid", uid).put("friendUid", friendUid);
    }

    /** The phone's contacts: 赵敏, 孙丽, 周强 and 吴刚 with mobile numbers. */
    protected static void phones() {
        // Contacts queries under ContactsContract.AUTHORITY then reach Phones instead of the
        // device's provider.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
    }

    /** The phone's contacts; the other provider calls are not used. */
    public static class Phones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Columns follow the caller's projection, and each row supplies three values, so the
            // projection must have three columns or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            String[] names = {"赵敏", "孙丽", "周强", "吴刚"};
            for (int i = 0; i < names.length; i++) {
                // The id is i + 1 and the number is "1360000000" + i; for 孙丽 (i = 1) that gives id
                // "2" and number 13600000001.
                c.addRow(new Object[] {String.valueOf(i + 1), names[i], "1360000000" + i});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The names the adapter's rows show (users, cursor rows, contacts, JSON rows by "name"; "-" for a letter header). */
    protected static String names(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // Checks are made in order: user bean name, then the mChineseName column at the
            // cursor's current row, contact name, JSON "name" (an empty string if absent), and "-"
            // for any other item.
            sb.append(o instanceof UserAdapterBean ? ((UserAdapterBean) o).mChineseName : o instanceof Cursor
                    ? ((Cursor) o).getString(((Cursor) o).getColumnIndex("mChineseName")) : o instanceof ContactUserAdapterBean
                    ? ((ContactUserAdapterBean) o).mName : o instanceof JSONObject ? ((JSONObject) o).optString("name") : "-").append('|');
        }
        return sb.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent started(Activity a) {
        // Robolectric removes the intent it returns, so each call yields the next start, or null
        // when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    protected JSONObject me() throws Exception {
        return server.find("users", "uid", ME);
    }
}
