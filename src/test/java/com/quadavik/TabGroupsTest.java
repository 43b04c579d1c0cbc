/*
 * Tests the business tab group (MainActivity tab 4), seeded with two purchases of user 10002 and
 * three bids, two of them by user 10001. One test walks tabs 2 to 4 and checks which screen each
 * shows; the other reads the bid list and opens a bid's detail. The local tab() sets the tab
 * screen's parent to MainActivity before returning it.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.takebusiness.CheckBusinessActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** My supply/demand tab group (business tab of MainActivity). */
public class TabGroupsTest extends SettingsTestCase {

    /** The tab's screen in MainActivity; its parent is set as Android sets it (Robolectric's LocalActivityManager leaves it null). */
    private <T> T tab(int index, Class<T> type) throws Exception {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("extra_tabbarIndex", index));
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        // Without a parent the tab screen cannot reach its MainActivity, so this sets it by hand.
        shadowOf(tab).setParent(main);
        return type.cast(tab);
    }

    @Override
    protected void seed(JSONObject store) throws Exception {
        // Purchases 3 and 4 supply the product names shown in the bid list: 棉纱 and 涤纶.
        store.put("purchases", new JSONArray().put(new JSONObject().put("id", 3).put("uid", 10002).put("productName", "棉纱"))
                .put(new JSONObject().put("id", 4).put("uid", 10002).put("productName", "涤纶")));
        // Bids 7 and 9 belong to user 10001 and bid 8 to user 10002.
        store.put("bids", new JSONArray().put(bid(7, 3, 10001, "精梳棉纱", 12.5)).put(bid(8, 4, 10002, "涤纶短纤", 9))
                .put(bid(9, 4, 10001, "涤纶长丝", 8)));
    }

    private static JSONObject bid(int id, int purchaseId, long uid, String productName, double price) throws Exception {
        return new JSONObject().put("id", id).put("purchaseId", purchaseId).put("uid", uid).put("productName", productName)
                .put("bidPrice", price).put("unit", "吨");
    }

    @Test
    public void myBidsTabListsMyBidsAndOpensOne() throws Exception {
        TabView4Activity t = (TabView4Activity) mainTab(4);
        t.findViewById(R.id.tab4).performClick();
        idle();
        MyTakeBusinessListActivity mine = (MyTakeBusinessListActivity) t.getCurrentActivity();
        ListView list = mine.getListView();
        // Footer rows are subtracted, leaving bids 7 and 9.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Row 0 is bid 9: the name comes from its purchase 4 and the price is the bid's own,
        // giving "涤纶 ¥8/吨". Row 1 is bid 7 on purchase 3.
        assertEquals("涤纶 ¥8/吨", Shop.text(list.getAdapter().getView(0, null, list)));
        assertEquals("棉纱 ¥12.5/吨", Shop.text(list.getAdapter().getView(1, null, list)));
        CheckBusinessActivity detail = tap(mine, list.getAdapter().getView(0, null, list), CheckBusinessActivity.class);
        // The detail shows the bid's own product name, not the purchase's.
        assertEquals("涤纶长丝", text(detail, R.id.tv_product_name));
        assertEquals("¥8/吨", text(detail, R.id.tv_unit_price));
    }

    @Test
    public void supplyDemandTabsShowMyLists() throws Exception {
        TabView4Activity t = tab(4, TabView4Activity.class);
        assertTrue(t.getCurrentActivity() instanceof MySupplyDemandActivity);
        int[] tabs = {R.id.tab2, R.id.tab3, R.id.tab4};
        Class<?>[] screens = {MyWantSaleActivity.class, MyPurchaseListActivity.class, MyTakeBusinessListActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            t.findViewById(tabs[i]).performClick();
            idle();
            // Each tab click swaps in its screen, and the right-hand nav text is expected to stay
            // hidden for all three tabs.
            assertEquals(screens[i], t.getCurrentActivity().getClass());
            assertEquals(View.GONE, t.findViewById(R.id.nav_right_text_layout).getVisibility());
        }
    }
}
