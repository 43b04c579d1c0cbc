/*
 * Checks the product search list opened with a keyword against a server seeded with four products,
 * three of whose names contain that keyword. The default order is by update time, newest first;
 * tab2 toggles the price order, and tab4 opens a filter popup for a price range and a category.
 * shows polls until loading has ended and the names match, then asserts, because each tap reloads
 * the list asynchronously. The tests also cover the filter's reset, a refused price range, an
 * empty result, and a tab tap refused while loading.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavik.app.industrycontrols.BusinessChooseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Product search with sort and filter, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class SearchProductsTest {

    /**
     * Started fresh for each test in start and stopped in stop.
     */
    StubServer server;
    SearchProductListActivity a;

    @Before
    public void start() throws Exception {
        server = Shop.start();
        // Arguments are owner uid, name, price, industry code, update time and city; the update
        // times 10 to 13 fix the default order.
        Shop.product(server, 10002, "精梳棉布", 12, "1001", 10, "苏州");
        Shop.product(server, 10002, "棉纱", 30, "1003", 11, "杭州");
        Shop.product(server, 10002, "纯棉府绸", 20, "1001", 12, "苏州");
        Shop.product(server, 10002, "涤纶布", 8, "1002", 13, "杭州");
        // The keyword extra is set before setup, so the first load already searches for it.
        a = Robolectric.buildActivity(SearchProductListActivity.class, new Intent().putExtra("extra_searchKeyWord", "棉")).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    List<String> names() {
        List<String> names = new ArrayList<String>();
        // Each row's joined text starts with the product name, so the first space-separated token
        // is kept.
        for (String row : Shop.rows(a.getListView())) names.add(row.split(" ")[0]);
        return names;
    }

    void shows(String... names) throws Exception {
        // Waiting first and asserting after gives a readable failure when the list never reaches
        // the expected names.
        Harness.waitFor(() -> !a.isLoading() && names().equals(Arrays.asList(names)));
        assertEquals(Arrays.asList(names), names());
    }

    View filter() {
        a.findViewById(R.id.tab4).performClick();
        // The popup is read back from the application's latest popup window, since tab4 creates
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    void prices(View popup, String min, String max) {
        ((EditText) popup.findViewById(R.id.input_price_min)).setText(min);
        ((EditText) popup.findViewById(R.id.input_price_max)).setText(max);
        popup.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void searchSortedByPriceFilteredByPriceAndCategory() throws Exception {
        assertEquals("棉", ((TextView) a.findViewById(R.id.text_search_key)).getText().toString());
        // Newest update time first: times 12, 11 and 10, while the fourth product does not match
        // the keyword.
        shows("纯棉府绸", "棉纱", "精梳棉布");
        a.findViewById(R.id.tab2).performClick();
        // The first tab2 tap sorts by ascending price (12, 20, 30), and the second tap reverses it
        // (30, 20, 12).
        shows("精梳棉布", "纯棉府绸", "棉纱");
        a.findViewById(R.id.tab2).performClick();
        shows("棉纱", "纯棉府绸", "精梳棉布");
        prices(filter(), "15", "");
        // A minimum of 15 drops the 12-priced product, and the descending price order stays.
        shows("棉纱", "纯棉府绸");
        // tab4's label takes this color while a filter is active.
        assertEquals(Color.parseColor("#48ABFF"), ((TextView) a.findViewById(R.id.tab4_text)).getCurrentTextColor());
        View popup = filter();
        // Reopening the popup keeps the previous minimum price.
        assertEquals("15", ((EditText) popup.findViewById(R.id.input_price_min)).getText().toString());
        popup.findViewById(R.id.cell_category).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(BusinessChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("extra_single_choose", false));
        // Category code 1001 covers two products, but only one of them is above the minimum of 15.
        Shop.chooseIndustry(choose, "纺织面料", "棉布");
        assertEquals("棉布", ((TextView) popup.findViewById(R.id.text_category)).getText().toString());
        shows("纯棉府绸");
        a.findViewById(R.id.tab1).performClick();
        // Choosing text2 in tab1's popup relabels tab1 while the price and category filter still
        // apply.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text2).performClick();
        assertEquals("销售奖金…", ((TextView) a.findViewById(R.id.tab1_text)).getText().toString());
        shows("纯棉府绸");
    }

    @Test
    public void resetCategoryReloadsTheWholeList() throws Exception {
        shows("纯棉府绸", "棉纱", "精梳棉布");
        View popup = filter();
        popup.findViewById(R.id.cell_category).performClick();
        Shop.chooseIndustry(shadowOf(a).getNextStartedActivity(), "纺织面料", "棉布");
        // With no price limit, the category alone keeps both products with code 1001.
        shows("纯棉府绸", "精梳棉布");
        popup.findViewById(R.id.button_reset).performClick();
        // Reset clears the category, and OK applies the cleared filter, so all three products
        // return.
        popup.findViewById(R.id.button_ok).performClick();
        shows("纯棉府绸", "棉纱", "精梳棉布");
    }

    @Test
    public void refusedFilterWaitAndNothingFound() throws Exception {
        shows("纯棉府绸", "棉纱", "精梳棉布");
        View popup = filter();
        // A minimum above the maximum is refused with a toast, and the popup stays open.
        prices(popup, "50", "20");
        assertEquals("最高价必须大于最低价", ShadowToast.getTextOfLatestToast());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        popup.findViewById(R.id.button_reset).performClick();
        assertEquals("", ((EditText) popup.findViewById(R.id.input_price_min)).getText().toString());
        // A minimum of 100 is above every price, so the popup closes and the search finds nothing.
        prices(popup, "100", "");
        assertFalse(window.isShowing());
        // On an empty result the pull-to-refresh frame swaps its list for a view holding the
        // not-found text.
        Harness.waitFor(() -> !a.isLoading() && a.mPtrFrameLayout.getContentView() != a.getListView());
        assertEquals(a.getString(R.string.text_product_not_found), Shop.text(a.mPtrFrameLayout.getContentView()));
        a.refresh();
        a.findViewById(R.id.tab3).performClick();
        // Tapping a tab while refresh is still loading only shows a wait toast.
        assertEquals(a.getString(R.string.text_wait_for_data_load_complete), ShadowToast.getTextOfLatestToast());
    }
}
