/*
 * Drives the potential-buyer screen against the stub server: two buyers and a product of the
 * signed-in user are seeded, then buyers are listed, chosen and pushed the product, and points,
 * results and server rows are checked. The local open waits until data rows show or a new toast
 * appears, so the asserts that follow see loaded data. rows() counts only data rows by taking the
 * header and footer views out of the adapter count. The tests cover pushing, paging, refused
 * pushes, the flow after publishing, and browsing into a one-key spread through my products.
 */
package com.quadavik.app.product.spread;

import static com.quadavik.app.product.ProductTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.Harness;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.ServerTestCase;
import com.quadavik.TabView4Activity;
import com.quadavik.app.product.MyWantSaleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Potential buyers, choosing and pushing a product to them (the editor opens them after publishing). */
public class PotentialUserListChooseActivityTest extends ServerTestCase {

    /**
     * The screen under test; rows(), list() and choose() all read it, so each open replaces what
     * they act on.
     */
    PotentialUserListChooseActivity screen;
    int productId;

    /**
     * Runs before each test: buyers 10003 and 10004 are seeded, plus a product of 10001 whose id
     * every local open puts in the intent.
     */
    @Before
    public void seedBuyers() throws Exception {
        for (String[] u : new String[][] {{"10003", "王强", "扳手"}, {"10004", "赵敏", "五金工具"}}) {
            server.put("users", new JSONObject().put("uid", Long.parseLong(u[0])).put("chineseName", u[1]).put("demandInfo", u[2]));
        }
        productId = product(server, 10001, "不锈钢扳手十件套装专业版", 35, 50).getInt("id");
    }

    PotentialUserListChooseActivity open(Intent i) throws Exception {
        // The toast count is taken before the build, so the wait ends on a toast shown by this
        // screen rather than on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        screen = org.robolectric.Robolectric.buildActivity(PotentialUserListChooseActivity.class, i.putExtra("extra_productId", productId))
                .setup().get();
        Harness.waitFor(() -> rows() > 0 || ShadowToast.shownToastCount() > toasts);
        return screen;
    }

    /**
     * The adapter count includes header and footer views; for example, two buyers under one header
     * and one footer would give 4 − 1 − 1 = 2.
     */
    int rows() {
        return list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
    }

    ListView list() {
        return (ListView) screen.findViewById(R.id.list);
    }

    /**
     * The position doubles as the id; the tests pass 1 and 2 for the two seeded buyers.
     */
    void choose(int row) {
        list().performItemClick(null, row, row);
    }

    @Test
    public void pushToChosenBuyers() throws Exception {
        open(new Intent());
        assertEquals(2, rows());
        // The cost starts at 0 and reads 20 once two buyers are chosen, that is 10 points per
        // buyer.
        assertEquals("消耗积分：0", text(screen, R.id.spread_integration));
        choose(1);
        choose(2);
        assertEquals("消耗积分：20", text(screen, R.id.spread_integration));
        screen.findViewById(R.id.spread_mes).performClick();
        // The help link starts the explanation screen with type 1.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("extra_type", 0));
        screen.findViewById(R.id.spread_button_ok).performClick();
        Harness.waitFor(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.text_spread_success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // After the push the server holds 100 points for 10001, and the spread row lists both
        // chosen uids.
        assertEquals(100, server.find("users", "uid", 10001).getInt("integral"));
        assertEquals("[10003,10004]", server.select("spreads", null).get(0).getJSONArray("uids").toString());
    }

    /** 25 buyers; the end of the first 20 asks for page 2, a refresh lists the first 20 again. */
    @Test
    public void everyPageIsListed() throws Exception {
        // The 23 buyers added here, with the two seeded ones, make 25, of which the first page
        // shows 20.
        for (int uid = 10100; uid < 10123; uid++) {
            server.put("users", new JSONObject().put("uid", uid).put("chineseName", "买家" + uid).put("demandInfo", "扳手"));
        }
        open(new Intent());
        assertEquals(20, rows());
        // loadMore asks for page 2 and the wait ends once loading stops; page 2 then adds the last
        // 5, and a refresh goes back to the first 20.
        screen.loadMore();
        Harness.waitFor(() -> !screen.isLoading());
        assertEquals(2, screen.getCurrentPage());
        assertEquals(25, rows());
        screen.refresh();
        Harness.waitFor(() -> !screen.isLoading());
        assertEquals(20, rows());
    }

    /** Errors: nobody chosen, too few points here, too few points on the server. */
    @Test
    public void spreadRefused() throws Exception {
        // Pressing OK with nobody chosen only shows a toast.
        open(new Intent());
        screen.findViewById(R.id.spread_button_ok).performClick();
        assertEquals(screen.getString(R.string.text_spread_no_user), toast());
        choose(1);
        // With only 5 points on the local user, the screen refuses before sending anything: it
        // shows a dialog whose positive button opens the points list page.
        ServiceManager.getInstance().getCurrentUser().integral = 5;
        screen.findViewById(R.id.spread_button_ok).performClick();
        assertEquals(screen.getString(R.string.text_spread_product_you_integral_inadequate_dialog), shadowOf(dialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("extra_url").endsWith("/jsp/integrallist.jsp"));
        // The local points now suffice but the server's do not, so the request goes out, the
        // refusal comes back as a toast, and the screen stays open.
        ServiceManager.getInstance().getCurrentUser().integral = 100;
        server.find("users", "uid", 10001).put("integral", 5);
        screen.findViewById(R.id.spread_button_ok).performClick();
        Harness.waitFor(() -> screen.getString(R.string.text_spread_integration_inadequate).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    /** From publishing: back is held, "skip" ends with OK; without a product the editor is offered. */
    @Test
    public void fromRelease() throws Exception {
        // Coming from publishing without a product, back is consumed (dispatchKeyEvent returns
        // true) and the screen stays; the next button starts the editor, and an OK result from it
        // finishes this screen.
        open(new Intent().putExtra("extra_is_release_product_coming", true).putExtra("extra_is_has_product", false));
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.button_next).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        // With a product, the spread label shows and the nav right button reads skip; pressing it
        // sets an OK result.
        open(new Intent().putExtra("extra_is_release_product_coming", true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spread_label).getVisibility());
        assertEquals(screen.getString(R.string.text_product_skip), text(screen, R.id.nav_right_button));
        screen.findViewById(R.id.nav_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Browsing (a row of 我的商品 in the business tab); one-key spread pushes the product picked in my products. */
    @Test
    public void browseAndOneKeySpread() throws Exception {
        // The buyer list is reached from the business tab: its second sub-tab shows my products,
        // and the first row starts this screen for the seeded product.
        TabView4Activity business = (TabView4Activity) mainTab(4);
        business.findViewById(R.id.tab2).performClick();
        idle();
        MyWantSaleActivity myProducts = (MyWantSaleActivity) business.getCurrentActivity();
        ((ListView) myProducts.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent buyers = started(myProducts);
        assertEquals(PotentialUserListChooseActivity.class.getName(), buyers.getComponent().getClassName());
        assertEquals(productId, buyers.getIntExtra("extra_productId", 0));
        // Product b is seeded only after that intent exists, so the one-key spread below has to
        // push b, not the first product.
        int b = product(server, 10001, "活动扳手", 20, 5).getInt("id");
        PotentialUserListChooseActivity browse = open(buyers);
        idle();
        assertEquals(2, rows());
        assertTrue(browse.findViewById(R.id.nav_right_button).isEnabled());
        // In browse mode the nav right button opens my products in spreading mode; picking item 1
        // there starts the chooser for that product.
        browse.findViewById(R.id.nav_right_button).performClick();
        Intent mine = shadowOf(browse).getNextStartedActivity();
        assertEquals("com.quadavik.MyProductsListActivity", mine.getComponent().getClassName());
        assertTrue(mine.getBooleanExtra("extra_isspreading", false));
        MyProductsListActivity products = open(MyProductsListActivity.class, mine);
        products.getListView().performItemClick(null, 1, 1);
        Intent chooser = started(products);
        assertEquals(PotentialUserListChooseActivity.class.getName(), chooser.getComponent().getClassName());
        screen = open(PotentialUserListChooseActivity.class, chooser);
        assertEquals(View.GONE, screen.findViewById(R.id.spread_label).getVisibility());
        choose(1);
        choose(2);
        screen.findViewById(R.id.spread_button_ok).performClick();
        Harness.waitFor(() -> screen.isFinishing());
        assertEquals(b, server.select("spreads", null).get(0).getInt("productId"));
        assertEquals("[10003,10004]", server.select("spreads", null).get(0).getJSONArray("uids").toString());
        assertEquals(100, server.find("users", "uid", 10001).getInt("integral"));
        // The results are passed back up by hand: the chooser's result goes to my products, whose
        // result goes to the browse screen, and both finish.
        shadowOf(products).receiveResult(chooser, shadowOf(screen).getResultCode(), null);
        shadowOf(browse).receiveResult(mine, shadowOf(products).getResultCode(), null);
        assertTrue(products.isFinishing() && browse.isFinishing());
        // With both buyers' demand info emptied, a fresh screen opened with extra_is_choose false
        // and no product id ends with its nav right button disabled.
        server.find("users", "uid", 10003).put("demandInfo", "");
        server.find("users", "uid", 10004).put("demandInfo", "");
        screen = org.robolectric.Robolectric.buildActivity(PotentialUserListChooseActivity.class, new Intent().putExtra("extra_is_choose", false)).setup().get();
        Harness.waitFor(() -> !screen.findViewById(R.id.nav_right_button).isEnabled());
        assertFalse(screen.findViewById(R.id.nav_right_button).isEnabled());
    }
}
