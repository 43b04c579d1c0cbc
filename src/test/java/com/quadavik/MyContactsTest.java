package com.quadavik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/**
 * My contacts: the contacts tab synced from the server into the local table; its header rows and search bar; a
 * long press deletes a contact, a long press on a letter offers nothing.
 * Pending until MyFriendListActivity leaves the exclude list (it waits for ChatListActivity, which waits for
 * ProductDetailActivity's GridShopProductsActivity) and MainActivity.TABS holds it at tab 2; it passed with the
 * chat list's class name written out in MyFriendListActivity.
 */
public class MyContactsTest extends PeopleTestCase {

    @Test
    public void contactsTabSyncsAndRefreshes() throws Exception {
        server.find("users", "uid", LINA).put("avatar", picture());
        MyFriendListActivity a = (MyFriendListActivity) mainTab(2);
        Activity main = a.getParent();
        assertEquals("L|李娜|W|王强|", names(a.getListAdapter()));
        assertFalse(a.isLoading());
        assertEquals("人脉(2)", a.getNavigationBarHelper().titleView.getText().toString());
        assertEquals(1, ((com.bellatro.client.android.view.CellView) a.findViewById(R.id.cell_view)).avatars.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.industry_list).getVisibility());

        server.table("friends").put(friend(ME, ZHAO));
        a.refresh();
        idle();
        assertEquals("L|李娜|W|王强|Z|赵敏|", names(a.getListAdapter()));
        assertEquals(3, service.getCurrentUser().getFriendCount());

        android.widget.ListView list = a.getListView();
        int wang = list.getHeaderViewsCount() + 3;
        Object shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        longPress(list, wang - 1);
        assertSame(shown, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        longPress(list, wang);
        assertEquals("删除", org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("L|李娜|Z|赵敏|", names(a.getListAdapter()));
        assertEquals(4, server.table("friends").length());

        assertEquals("赵敏|李娜|", names(tap(main, a.findViewById(R.id.cell_view), MyVisitorListActivity.class).getListAdapter()));
        a.findViewById(R.id.search_layout).performClick();
        assertEquals(MyFriendSearchListActivity.class.getName(), started(main).getComponent().getClassName());
        a.findViewById(R.id.item_head_view_at_my_friends_is_apply).performClick();
        assertEquals(CardExchangeReqeustMessageListActivity.class.getName(), started(main).getComponent().getClassName());
        a.findViewById(R.id.cell_industry_recommend).performClick();
        assertEquals(IndustryRecommendHomeListActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** A finger held on the list's row at position for a second (a long press as the list sees it). */
    private static void longPress(android.widget.ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 100, y, 0));
    }

    static String picture() throws Exception {
        java.io.File f = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(f.toPath(), new byte[] {1});
        return f.getPath();
    }
}
