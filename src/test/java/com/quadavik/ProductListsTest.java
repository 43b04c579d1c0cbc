/*
 * Drives the product screens against products added with Shop.product before each screen opens.
 * The yellow pages group products by category and industry and lead on to all products or to one
 * industry's products. A user's profile leads to that user's products, and 我的产品 shows ME's own.
 * loaded() waits for a list to reach an exact row count with loading done, and the checks then
 * cover row text, paging, city filtering, the extras of started intents, and the empty and failed
 * views.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractListActivity;

import java.util.Arrays;

import org.junit.Test;

/** Yellow pages (the shopping tab's header), all products and one industry's products by city (both from the yellow pages), one user's products. */
public class ProductListsTest extends PeopleTestCase {

    /** The shopping tab (main tab 3) → its header's 产品黄页. */
    ProductYellowPageActivity yellowPages() throws Exception {
        // The header's nav_left_text on main tab 3 opens the yellow pages.
        Activity shopping = mainTab(3);
        return tap(shopping, shopping.findViewById(R.id.nav_left_text), ProductYellowPageActivity.class);
    }

    ListView loaded(Activity a, int id, int rows) throws Exception {
        ListView list = (ListView) a.findViewById(id);
        // The wait ends only when the row count matches and any list activity has finished
        // loading, so a half-done page does not count as loaded.
        Harness.waitFor(() -> Shop.rows(list).size() == rows && !(a instanceof AbstractListActivity && ((AbstractListActivity) a).isLoading()));
        // The count is asserted again so that a mismatch fails here with both numbers shown.
        assertEquals(rows, Shop.rows(list).size());
        return list;
    }

    String title(Activity a) {
        return ((TextView) a.findViewById(R.id.nav_title)).getText().toString();
    }

    @Test
    public void yellowPagesCountProductsPerIndustry() throws Exception {
        Shop.product(server, 10002, "精梳棉布", 12, "1001", 10, "苏州");
        Shop.product(server, 10002, "纯棉府绸", 15, "1001", 11, "苏州");
        Shop.product(server, 10002, "涤纶布", 8, "1002", 12, "杭州");
        Shop.product(server, 10002, "活塞", 80, "1101", 13, "杭州");
        ProductYellowPageActivity a = yellowPages();
        assertEquals("产品黄页", title(a));
        ListView industries = loaded(a, R.id.list2, 2);
        // The first category's industries are 1001 (two products) and 1002 (one); product 1101
        // belongs to another category.
        assertEquals(Arrays.asList("棉布(2)", "化纤面料(1)"), Shop.rows(industries));
        ListView categories = (ListView) a.findViewById(R.id.list1);
        // Choosing category row 1 replaces the industry list with that category's single industry,
        // 1101.
        categories.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("发动机配件(1)"), Shop.rows(industries));
        industries.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(IndustryProductAllActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1101", next.getStringExtra("extra_industryCode"));
        assertEquals("发动机配件", next.getStringExtra("extra_industryName"));
        a.findViewById(R.id.button_look).performClick();
        assertEquals(GlobalProductsListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allProductsNewestFirstTwentyAPage() throws Exception {
        // Twenty-five products, where product i is given i in both numeric arguments.
        for (int i = 1; i <= 25; i++) Shop.product(server, 10002, "产品" + i, i, "1001", i, "苏州");
        ProductYellowPageActivity pages = yellowPages();
        GlobalProductsListActivity a = tap(pages, pages.findViewById(R.id.button_look), GlobalProductsListActivity.class);
        assertEquals("随便看看", title(a));
        ListView list = loaded(a, R.id.list, 20);
        assertTrue(Shop.rows(list).get(0).startsWith("产品25 "));
        // The first page holds 20 rows, newest first, so it runs from 产品25 down to 25 − 19 = 6.
        assertTrue(Shop.rows(list).get(19).startsWith("产品6 "));
        // The adapter's last position is the load-more footer, and clicking it fetches the
        // remaining five products.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        loaded(a, R.id.list, 25);
        assertTrue(Shop.rows(list).get(24).startsWith("产品1 "));
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("com.bellatro.client.android.app.ProductDetailActivity", detail.getComponent().getClassName());
        // Row 0 is 产品25, and its detail intent carries that product and its owner, 10002.
        assertEquals(25, detail.getIntExtra("extra_productId", 0));
        assertEquals(10002, detail.getLongExtra("extra_friendUid", 0));
    }

    @Test
    public void industryProductsFilteredByChosenCity() throws Exception {
        Shop.product(server, 10002, "精梳棉布", 12, "1001", 10, "苏州");
        // Industry 1001 has one product in 苏州 and one in 杭州; the 1002 product is outside this
        // industry.
        Shop.product(server, 10002, "纯棉府绸", 15, "1001", 11, "杭州");
        Shop.product(server, 10002, "涤纶布", 8, "1002", 12, "杭州");
        ProductYellowPageActivity pages = yellowPages();
        loaded(pages, R.id.list2, 2);
        ((ListView) pages.findViewById(R.id.list2)).performItemClick(null, 0, 0);
        IndustryProductAllActivity a = open(IndustryProductAllActivity.class, started(pages));
        assertEquals("1001", a.getIntent().getStringExtra("extra_industryCode"));
        assertEquals("棉布", title(a));
        loaded(a, R.id.list, 2);
        TextView city = (TextView) a.findViewById(R.id.nav_right_text);
        assertEquals("选择城市", city.getText().toString());
        city.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(CityAndIndustryFilterSearchActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("extra_chooseType", 0));
        // Returning 杭州 from the chooser reloads the list with only 1001's 杭州 product and shows the
        // city in the button.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("result_cityName", "杭州"));
        ListView list = loaded(a, R.id.list, 1);
        assertTrue(Shop.rows(list).get(0).startsWith("纯棉府绸 "));
        assertEquals("杭州", city.getText().toString());
    }

    @Test
    public void oneUsersProductsAndMyOwn() throws Exception {
        Shop.product(server, 10002, "精梳棉布", 12, "1001", 10, "苏州");
        Shop.product(server, 10001, "棉纱", 20, "1003", 11, "杭州");
        UserProfileActivity lina = linaProfile();
        UserProductsListActivity a = tap(lina, lina.findViewById(R.id.profile_products), UserProductsListActivity.class);
        assertEquals("李娜的产品", title(a));
        // The profile lists only products owned by 10002, the user of 李娜's profile.
        assertTrue(Shop.rows(loaded(a, R.id.list, 1)).get(0).startsWith("精梳棉布 "));
        // With extra_quickToOpenAddProduct set, the screen starts the product editor as soon as it
        // opens.
        MyProductsListActivity mine = open(MyProductsListActivity.class, new Intent().putExtra("extra_quickToOpenAddProduct", true));
        assertEquals("com.quadavik.app.product.ProductEditActivityV2", shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals("我的产品", title(mine));
        // Only the product owned by 10001 appears under 我的产品.
        assertTrue(Shop.rows(loaded(mine, R.id.list, 1)).get(0).startsWith("棉纱 "));
    }

    @Test
    public void emptyAndFailedLoads() throws Exception {
        // User 10002 has no products here, so the pull-to-refresh frame swaps the list for an
        // empty view showing 暂无数据.
        UserProductsListActivity none = open(UserProductsListActivity.class, new Intent().putExtra("extra_userUid", 10002L));
        Harness.waitFor(() -> none.mPtrFrameLayout.getContentView() != none.getListView());
        assertEquals("暂无数据", Shop.text(none.mPtrFrameLayout.getContentView()));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.nav_right_button).getVisibility());
        // With the server stopped, the load fails, and the frame again shows a view other than the
        // list, with loading cleared.
        server.stop();
        AbstractListActivity failed = open(GlobalProductsListActivity.class, new Intent());
        Harness.waitFor(() -> failed.mPtrFrameLayout.getContentView() != failed.getListView());
        assertNotSame(failed.getListView(), failed.mPtrFrameLayout.getContentView());
        assertFalse(failed.isLoading());
    }
}
