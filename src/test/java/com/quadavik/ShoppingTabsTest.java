/*
 * Drives the product-line grid on MainActivity's home tab and the shopping container on tab 3
 * against a StubServer holding products owned by user 10002. The tests check grid order, inline
 * ads, industry choosing, search hand-off, and the empty and failed-load states. Each test builds
 * MainActivity at a tab index through tab(), reads the grid through cells() and names(), and uses
 * shows() to wait for the asynchronous load. started() looks for the next launched Intent on the
 * given screen, then on MainActivity, then on the application, since a launch from a nested tab
 * can be recorded on any of them.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.client.android.service.ServiceManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The product-line grid (home tab), the shopping tabs per configured industry (tab 3 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTabsTest {

    /**
     * A new server is started in start() for each test and stopped in stop(); a test may add rows
     * to it or stop it early.
     */
    StubServer server;
    MainActivity main;

    @Before
    public void start() throws Exception {
        // Seeds three products, all owned by user 10002, before base data is loaded.
        server = Shop.start();
        Shop.product(server, 10002, "精梳棉布", 12, "1001", 10, "苏州");
        Shop.product(server, 10002, "活塞", 80, "1101", 11, "杭州");
        Shop.product(server, 10002, "涤纶布", 8, "1002", 12, "杭州");
        ServiceManager.getInstance().loadBaseData();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The tab group shown in MainActivity's tab index. */
    <T extends Activity> T tab(int index, Class<T> type) {
        // Stores MainActivity in main so started() can fall back to it; type.cast throws
        // ClassCastException if the current tab activity is of another class.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_tabbarIndex", index)).setup().get();
        return type.cast(main.getLocalActivityManager().getCurrentActivity());
    }

    /** The grid's cells: products and inline ads (the banner header and the footer left out). */
    static List<View> cells(ProductLineNewActivity p) {
        List<View> cells = new ArrayList<View>();
        ViewGroup grid = p.getRecyclerView();
        for (int r = 0; r < grid.getChildCount(); r++) {
            // The instanceof test sits in the loop condition, so a row that is not a ViewGroup
            // ends the inner loop at once instead of failing the cast.
            for (int c = 0; grid.getChildAt(r) instanceof ViewGroup && c < ((ViewGroup) grid.getChildAt(r)).getChildCount(); c++) {
                View cell = ((ViewGroup) grid.getChildAt(r)).getChildAt(c);
                // A cell with a name view counts as a product and a bare SimpleDraweeView counts
                // as an ad; header and footer rows match neither test.
                if (cell.findViewById(R.id.name) != null || cell instanceof SimpleDraweeView) cells.add(cell);
            }
        }
        return cells;
    }

    static List<String> names(ProductLineNewActivity p) {
        List<String> names = new ArrayList<String>();
        // Each ad becomes the label "广告", so products and ads can be compared in order as a single
        // list of strings.
        for (View cell : cells(p)) names.add(cell.findViewById(R.id.name) != null ? Shop.text(cell.findViewById(R.id.name)) : "广告");
        return names;
    }

    static void shows(ProductLineNewActivity p, String... names) throws Exception {
        // Loading is asynchronous, so this waits until the names equal the expected list exactly,
        // including their order and length.
        Harness.waitFor(() -> names(p).equals(Arrays.asList(names)));
        assertEquals(Arrays.asList(names), names(p));
    }

    Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Falls back from the tab screen to MainActivity and then to the application, returning
        // null only when none of them recorded a start.
        i = i != null ? i : shadowOf(main).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void productLineGridWithAdsAndChosenIndustry() throws Exception {
        // Adds a fourth product marked promote, which the expected list puts at the head of the
        // grid.
        Shop.product(server, 10002, "棉纱", 20, "1003", 9, "苏州").put("promote", true);
        // Ad b1 has no framePosition and is expected to show in the banner. Ad i1 has
        // framePosition 2 and is expected as the second grid cell, which is where "广告" sits in the
        // list below.
        server.put("marketAds", new JSONObject().put("id", "b1").put("slot", 20).put("type", 1).put("imgHref", server.putFile(new byte[] { 1 }, "jpg")));
        server.put("marketAds", new JSONObject().put("id", "i1").put("slot", 21).put("type", 1).put("framePosition", 2)
                .put("imgHref", server.putFile(new byte[] { 2 }, "jpg")));
        TabView3Activity t = tab(1, TabView3Activity.class);
        ProductLineNewActivity p = (ProductLineNewActivity) t.getCurrentActivity();
        shows(p, "棉纱", "广告", "涤纶布", "活塞", "精梳棉布");
        assertEquals("你正在浏览全部的商品", Shop.text(p.findViewById(R.id.text1)));
        assertEquals(View.VISIBLE, p.refreshLayout.bannerView.getVisibility());
        // The ad-show log is written asynchronously; the first entry is expected to come from the
        // inline ad i1, not from the banner ad b1.
        Harness.waitFor(() -> server.store.has("adShowLogs"));
        assertEquals("i1", server.store.getJSONArray("adShowLogs").getJSONObject(0).getString("adId"));

        // Cell 2 is the third entry, 涤纶布, counting the ad at index 1.
        cells(p).get(2).performClick();
        Intent detail = started(p);
        assertEquals("com.bellatro.client.android.app.ProductDetailActivity", detail.getComponent().getClassName());
        // The product id is looked up on the server by name, so the test does not depend on the
        // ids the server assigned.
        assertEquals(server.select("products", x -> x.optString("name").equals("涤纶布")).get(0).getInt("id"), detail.getIntExtra("extra_productId", 0));
        assertEquals(10002, detail.getLongExtra("extra_friendUid", 0));

        p.findViewById(R.id.item_timeline_v2_top_head_indu_view).performClick();
        Intent choose = started(p);
        assertEquals(BusinessChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and explicitly false.
        assertFalse(choose.getBooleanExtra("extra_is_show_empty_product_count_industry_data", true));
        BusinessChooseActivity chooser = Shop.chooseIndustry(choose, "纺织面料", "化纤面料");
        // The chooser's result is passed back by hand to the tab group's onActivityResult. The
        // grid then narrows to the one product of the chosen industry, plus the inline ad.
        t.onActivityResult(269, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        shows(p, "涤纶布", "广告");
        assertEquals("你正在浏览化纤面料的商品", Shop.text(p.findViewById(R.id.text1)));
        assertEquals("202", MainActivity.lastPersonIUCode);
    }

    @Test
    public void shoppingTabsPerConfiguredIndustry() throws Exception {
        TabViewShoppingContainerActivity c = tab(3, TabViewShoppingContainerActivity.class);
        assertEquals(View.VISIBLE, c.findViewById(R.id.subnav_layout).getVisibility());
        // The four tab labels come from the configured industries, in order.
        assertEquals(Arrays.asList("纺织面料", "汽车配件", "五金工具", "食品饮料"), Arrays.asList(Shop.text(c.findViewById(R.id.tab1)),
                Shop.text(c.findViewById(R.id.tab2)), Shop.text(c.findViewById(R.id.tab3)), Shop.text(c.findViewById(R.id.tab4))));
        TabViewShoppingActivity1 first = (TabViewShoppingActivity1) c.getCurrentActivity();
        // The first tab lists only two of the three seeded products; 活塞 appears under tab 2
        // instead.
        shows(first, "涤纶布", "精梳棉布");
        first.findViewById(R.id.item_timeline_v2_top_head_indu_view).performClick();
        Intent choose = started(first);
        BusinessChooseActivity chooser = Shop.chooseIndustry(choose, "纺织面料", "化纤面料");
        // Delivers the chooser's result to the container as the answer to the choose Intent; the
        // first tab's header and list follow the chosen industry.
        shadowOf(c).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("你正在浏览化纤面料的商品", Shop.text(first.findViewById(R.id.text1)));
        shows(first, "涤纶布");
        c.findViewById(R.id.tab2).performClick();
        Harness.waitFor(() -> c.getCurrentActivity() instanceof TabViewShoppingActivity2);
        shows((ProductLineNewActivity) c.getCurrentActivity(), "活塞");
        c.findViewById(R.id.nav_right_image).performClick();
        Intent search = started(c);
        assertEquals(AdvancedPeopleOrGroupOrProductSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search opened from tab 2 carries that tab's industry code.
        assertEquals("11", search.getStringExtra("extra_product_line_industry_code"));
        c.findViewById(R.id.tab1).performClick();
        Harness.waitFor(() -> c.getCurrentActivity() instanceof TabViewShoppingActivity1);
        c.findViewById(R.id.nav_right_image).performClick();
        // Back on tab 1, the search carries the industry chosen earlier, read from the chooser's
        // result rather than written as a literal.
        assertEquals(shadowOf(chooser).getResultIntent().getStringExtra("extra_industry_code"), started(c).getStringExtra("extra_product_line_industry_code"));
        c.findViewById(R.id.tab3).performClick();
        Harness.waitFor(() -> c.getCurrentActivity() instanceof TabViewShoppingActivity3);
        ProductLineNewActivity empty = (ProductLineNewActivity) c.getCurrentActivity();
        // For an industry with no products, the refresh layout replaces the recycler view with a
        // text view; the test waits for that swap before reading the text.
        Harness.waitFor(() -> empty.refreshLayout.getContentView() != empty.getRecyclerView());
        assertEquals("该行业暂无商品", Shop.text(empty.refreshLayout.getContentView()));
    }

    @Test
    public void failedLoadShowsTheNetworkError() throws Exception {
        // Stopping the server before MainActivity is built makes the first load fail.
        server.stop();
        ProductLineNewActivity p = (ProductLineNewActivity) tab(1, TabView3Activity.class).getCurrentActivity();
        Harness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(names(p).isEmpty());
        // On failure the grid has no cells and the footer is hidden.
        assertEquals(View.GONE, p.footerView.getVisibility());
    }
}
