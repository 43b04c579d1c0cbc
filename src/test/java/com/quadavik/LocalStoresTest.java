package com.quadavik;

import static org.junit.Assert.*;

import android.content.Context;

import com.bellatro.client.android.service.UserImpl;
import com.quadavik.db.KeywordRStore;
import com.quadavik.db.PraiseOrSpreadStore;
import com.quadavik.db.ProductFavoriteLocaleTempStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PPL-45 (per-user local stores) and PPL-46 (the current user kept across restarts). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void storesWriteAndReadBackPerUser() throws Exception {
        KeywordRStore.saveKeyword(1, 3, "面料");
        Thread.sleep(2);
        KeywordRStore.saveKeyword(1, 3, "棉纱");
        KeywordRStore.saveKeyword(2, 3, "拉链");
        assertEquals(Arrays.asList("棉纱", "面料"), KeywordRStore.getRecentKeywords(1, 3, 10));
        assertEquals(Arrays.asList("拉链"), KeywordRStore.getRecentKeywords(2, 3, 10));

        PraiseOrSpreadStore.setPraiseOrSpread(1, 9, PraiseOrSpreadStore.TYPE_TIMELINE_PRAISE, true);
        assertTrue(PraiseOrSpreadStore.isPraiseOrSpread(1, 9, PraiseOrSpreadStore.TYPE_TIMELINE_PRAISE));
        assertFalse(PraiseOrSpreadStore.isPraiseOrSpread(2, 9, PraiseOrSpreadStore.TYPE_TIMELINE_PRAISE));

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
        user.saveUser();

        UserImpl restarted = new UserImpl(app);
        restarted.loadUser();
        assertEquals(10001, restarted.uid);
        assertTrue(restarted.isLogin());
        assertEquals("张伟", restarted.chineseName);
    }
}
