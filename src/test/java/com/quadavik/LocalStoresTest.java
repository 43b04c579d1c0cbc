/*
 * Tests local storage without a server: keyword history, praise flags and favourite products kept
 * apart by owner, the current user restored after a restart, and friend removal from the per-user
 * friend table with its section rows. Each test builds its own state and reads it back through the
 * store's public calls.
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.content.Context;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.service.UserImpl;
import com.quadavik.db.BizAdapterBeanDao;
import com.quadavik.db.KeywordRStore;
import com.quadavik.db.PraiseOrSpreadStore;
import com.quadavik.db.ProductFavoriteLocaleTempStore;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** (per-user local stores) and (the current user kept across restarts, friend bookkeeping). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void storesWriteAndReadBackPerUser() throws Exception {
        KeywordRStore.saveKeyword(1, 3, "面料");
        // The sleep keeps the two saves apart in time, because the recent list returns the newest
        // keyword first.
        Thread.sleep(2);
        KeywordRStore.saveKeyword(1, 3, "棉纱");
        KeywordRStore.saveKeyword(2, 3, "拉链");
        assertEquals(Arrays.asList("棉纱", "面料"), KeywordRStore.getRecentKeywords(1, 3, 10));
        // The first argument separates owners: owner 2 sees only its own keyword.
        assertEquals(Arrays.asList("拉链"), KeywordRStore.getRecentKeywords(2, 3, 10));

        PraiseOrSpreadStore.setPraiseOrSpread(1, 9, PraiseOrSpreadStore.TYPE_TIMELINE_PRAISE, true);
        assertTrue(PraiseOrSpreadStore.isPraiseOrSpread(1, 9, PraiseOrSpreadStore.TYPE_TIMELINE_PRAISE));
        assertFalse(PraiseOrSpreadStore.isPraiseOrSpread(2, 9, PraiseOrSpreadStore.TYPE_TIMELINE_PRAISE));

        // Products 5 and 6 are added for owner 1 and then 6 is removed. The changes set an updated
        // flag that consumeDbUpdatedFlag reports as true.
        ProductFavoriteLocaleTempStore.addProducts(1, 5, 6);
        ProductFavoriteLocaleTempStore.removeProducts(1, 6);
        assertTrue(ProductFavoriteLocaleTempStore.consumeDbUpdatedFlag());
        assertTrue(ProductFavoriteLocaleTempStore.isFavorite(1, 5));
        assertFalse(ProductFavoriteLocaleTempStore.isFavorite(1, 6));
        assertFalse(ProductFavoriteLocaleTempStore.isFavorite(2, 5));
    }

    @Test
    public void currentUserSurvivesRestart() {
        Context app = RuntimeEnvironment.getApplication();
        UserImpl user = new UserImpl(app);
        user.uid = 10001;
        user.isLogin = true;
        user.chineseName = "张伟";
        // The saved fields are read back by a fresh UserImpl, as after a restart, through
        // loadUser.
        user.saveUser();

        UserImpl restarted = new UserImpl(app);
        restarted.loadUser();
        assertEquals(10001, restarted.uid);
        assertTrue(restarted.isLogin());
        assertEquals("张伟", restarted.chineseName);
    }

    @Test
    public void removedFriendLeavesTheFriendTable() throws Exception {
        UserImpl user = new UserImpl(RuntimeEnvironment.getApplication());
        user.uid = 10001;
        String table = BizAdapterBeanDao.getTableName(10001);
        String[] names = { "李娜", "王芳" };
        for (int i = 0; i < 2; i++) {
            UserAdapterBean friend = new UserAdapterBean(null, new JSONObject().put("uid", 20001 + i).put("chineseName", names[i]), false);
            // Each friend is stored after a section row built from the first uppercase letter of
            // its name, so the table holds a section row and a friend row per friend.
            AdapterBeanDao.insertIntoTable("myfriends.db", table, new UserAdapterBean(friend.mUNameUpperCaseFirstChar, 1).toContentValues());
            AdapterBeanDao.insertIntoTable("myfriends.db", table, friend.toContentValues());
            user.addFriend(friend.mUid);
        }
        assertEquals(2, user.getFriendCount());
        assertTrue(user.removeFriend(20001));
        assertEquals(1, user.getFriendCount());
        // Removing uid 20001 deletes its row and also its "L" section row, which now has no
        // friends. The "W" section keeps its section row and its friend row, giving 2.
        assertNull(BizAdapterBeanDao.findUser(10001, 20001));
        assertEquals(0, AdapterBeanDao.countRows("myfriends.db", table, "mSplitWord = ?", new String[] { "L" }));
        assertEquals(2, AdapterBeanDao.countRows("myfriends.db", table, "mSplitWord = ?", new String[] { "W" }));
    }
}
