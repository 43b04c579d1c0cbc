/*
 * Tests the paging of a list screen through JoinCastListActivity, which reads users from the test
 * server's store in pages of 20. open() fills the store with n users before the screen starts and
 * waits for the first page. waitLoaded() waits after each refresh or load-more call.
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Paging of a list screen (refresh, load more, last page, empty view) through JoinCastListActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {

    StubServer server;
    JoinCastListActivity screen;

    /** A server holding n users; its just-joined list pages them 20 at a time, as the store holds them. */
    void open(int n) throws Exception {
        server = Harness.startServer();
        JSONArray users = new JSONArray();
        for (int i = 1; i <= n; i++) {
            users.put(new JSONObject().put("uid", 20000 + i).put("chineseName", "用户" + i));
        }
        // The users array is replaced before the screen starts, so the first request already sees
        // all n users.
        server.store.put("users", users);
        screen = Robolectric.setupActivity(JoinCastListActivity.class);
        waitLoaded();
    }

    void waitLoaded() throws InterruptedException {
        // The condition needs at least one loaded page and no load in flight. Without the page
        // check, the wait could end before the first request begins.
        Harness.waitFor(() -> screen.getCurrentPage() > 0 && !screen.isLoading());
    }

    @After
    public void close() {
        server.stop();
    }

    @Test
    public void refreshLoadMoreAndLastPage() throws Exception {
        open(23);
        // With 23 users the first page holds 20 rows, and the load-more footer is shown.
        assertEquals(20, screen.getListAdapter().getCount());
        assertEquals(1, screen.getListView().getFooterViewsCount());
        screen.loadMore();
        waitLoaded();
        // The second page adds the last 3 rows, giving 23, but is not yet marked last. The third
        // load returns nothing, which sets lastPage and removes the footer.
        assertEquals(23, screen.getListAdapter().getCount());
        assertFalse(screen.isLastPage());
        screen.loadMore();
        waitLoaded();
        assertTrue(screen.isLastPage());
        assertEquals(23, screen.getListAdapter().getCount());
        assertEquals(0, screen.getListView().getFooterViewsCount());
        // A refresh goes back to page 1 and shows only its 20 rows.
        screen.refresh();
        waitLoaded();
        assertEquals(1, screen.getCurrentPage());
        assertEquals(20, screen.getListAdapter().getCount());
    }

    @Test
    public void emptyListShowsEmptyView() throws Exception {
        open(0);
        // With no users the first load is already the last page, and the content view shows the
        // empty-list text.
        assertTrue(screen.isLastPage());
        assertEquals(screen.getString(R.string.text_list_empty), ((TextView) screen.mPtrFrameLayout.getContentView()).getText().toString());
    }
}
