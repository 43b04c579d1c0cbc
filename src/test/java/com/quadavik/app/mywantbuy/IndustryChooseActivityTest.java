/*
 * Robolectric tests for two things: the three-level industry chooser, reached through the
 * product-industry picker, and a screen built on the fragment base. Before each test the stub
 * server is seeded with products, and the service manager loads base data so the industries carry
 * product counts. Every chooser test opens the screen the same way: it builds the picker and then
 * starts the intent the picker itself launches. The fragment test follows one points notice from
 * the server's message poll to a view laid over the screen in front. After each test the current
 * user's message poller is stopped before the stub server.
 */
package com.quadavik.app.mywantbuy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.Harness;
import com.quadavik.MessageCentreService;
import com.quadavik.R;
import com.quadavik.Shop;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The three-level industry chooser; the fragment screen base (and its points notice). */
@RunWith(RobolectricTestRunner.class)
public class IndustryChooseActivityTest {

    /**
     * A fresh stub server for each test, made in start and stopped in stop.
     */
    StubServer server;

    @Before
    public void start() throws Exception {
        server = Shop.start();
        // Two products in 棉布 and two in 纺织原料, one in 发动机配件, none in 汽车用品; the start loads their counts.
        for (String code : new String[] {"1001", "1001", "1003", "1003", "1101", "1201", "1301"}) {
            // Each product belongs to uid 10002 and takes the industry code from the loop.
            // Repeating a code on purpose makes that sub-industry count 2.
            Shop.product(server, 10002, "货品", 1, code, 1, "杭州");
        }
        // Runs after the seeding so that the loaded counts include these products. A test that
        // moves a product must call this again, as the empty-industry test does.
        ServiceManager.getInstance().loadBaseData();
    }

    @After
    public void stop() {
        // The poller keeps polling across tests unless it is stopped, so it is halted while the
        // server it polls still exists.
        ServiceManager.getInstance().getCurrentUser().mMessageCentre.getMessagePoller().stop();
        server.stop();
    }

    /** The three-level chooser as a product-industry picker hands on to it (with its all row, industries with products only). */
    IndustryChooseActivity open() throws Exception {
        // Type 2 with single choice, and the extra that hides industries whose product count is
        // zero. This is why only industries with seeded products show up at each level.
        BusinessChooseActivity picker = Robolectric.buildActivity(BusinessChooseActivity.class, new Intent().putExtra("extra_type", 2)
                .putExtra("extra_single_choose", true).putExtra("extra_is_show_empty_product_count_industry_data", false)).setup().get();
        // The picker starts the chooser during setup. Using that intent gives the chooser exactly
        // the picker's extras instead of ones built by hand.
        Intent levels = shadowOf(picker).getNextStartedActivity();
        IndustryChooseActivity a = Robolectric.buildActivity(IndustryChooseActivity.class, levels).setup().get();
        // The first level is added after the activity is set up, so the test polls until list1
        // exists.
        Harness.waitFor(() -> a.findViewById(R.id.list1) != null);
        return a;
    }

    /**
     * Renders a row straight from the adapter with a null convertView and reads its name text.
     * This works even for rows the ListView never laid out.
     */
    public static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void choosesAnIndustryLevelByLevel() throws Exception {
        IndustryChooseActivity a = open();
        assertEquals("选择行业", ((TextView) a.findViewById(R.id.label_title)).getText().toString());
        ListView one = (ListView) a.findViewById(R.id.list1);
        // Five rows: the all row plus one for each top-level industry that has seeded products
        // (codes 10xx, 11xx, 12xx and 13xx).
        assertEquals(5, one.getCount());
        assertEquals(Arrays.asList("全部行业", "纺织面料", "汽车配件"), Arrays.asList(name(one, 0), name(one, 1), name(one, 2)));
        // Row 1 is 纺织面料; clicking it adds the second level as list2.
        one.performItemClick(null, 1, 1);
        Harness.waitFor(() -> a.findViewById(R.id.list2) != null);
        ListView two = (ListView) a.findViewById(R.id.list2);
        assertEquals("棉布", name(two, 0));
        // "(2)" comes from the two products seeded with code 1001.
        assertEquals("(2)", ((TextView) two.getAdapter().getView(0, null, two).findViewById(R.id.count)).getText().toString());
        // Only the two sub-industries that have products are listed.
        assertEquals(2, two.getCount());
        assertEquals("纺织原料", name(two, 1));
        assertEquals("(2)", ((TextView) two.getAdapter().getView(1, null, two).findViewById(R.id.count)).getText().toString());
        // A second-level click with single choice finishes at once with RESULT_OK and that
        // sub-industry's code.
        two.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1001", shadowOf(a).getResultIntent().getStringExtra("result_iu_code"));
    }

    @Test
    public void allIndustriesRowAndBackClose() throws Exception {
        IndustryChooseActivity a = open();
        ListView one = (ListView) a.findViewById(R.id.list1);
        // Row 2 is 汽车配件. Its second level has one row because 汽车用品 has no products and is hidden.
        one.performItemClick(null, 2, 2);
        Harness.waitFor(() -> a.findViewById(R.id.list2) != null);
        ListView two = (ListView) a.findViewById(R.id.list2);
        assertEquals(1, two.getCount());
        assertEquals("发动机配件", name(two, 0));
        // Back removes only the second level; the chooser itself stays open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Harness.waitFor(() -> a.findViewById(R.id.list2) == null);
        assertNull(a.findViewById(R.id.list2));
        assertFalse(a.isFinishing());
        // The all row answers with an empty code and finishes. The first-level list reference is
        // still valid after the second level was removed.
        one.performItemClick(null, 0, 0);
        assertEquals("", shadowOf(a).getResultIntent().getStringExtra("result_iu_code"));
        assertTrue(a.isFinishing());
    }

    /** An industry without products is left out, and each later row lists its own sub-industries. */
    @Test
    public void rowsAfterAnEmptyIndustryKeepTheirSubIndustries() throws Exception {
        // Moves the only 1101 product to 1202, so 汽车配件 has no products at all, while 1201 and 1202
        // both fall under 五金工具.
        server.find("products", "productIUCode", "1101").put("productIUCode", "1202");
        // Reloads so the counts reflect the moved product before the chooser opens.
        ServiceManager.getInstance().loadBaseData();
        IndustryChooseActivity a = open();
        ListView one = (ListView) a.findViewById(R.id.list1);
        assertEquals(Arrays.asList("全部行业", "纺织面料", "五金工具"), Arrays.asList(name(one, 0), name(one, 1), name(one, 2)));
        // The info line of the row that slid up to position 2 shows 五金工具's own sub-industries, not
        // those of the dropped 汽车配件 row.
        assertEquals("手动工具，电动工具", ((TextView) one.getAdapter().getView(2, null, one).findViewById(R.id.info)).getText().toString());
    }

    /** A recreated chooser (rotation) shows its first level once. */
    @Test
    public void recreatedChooserShowsOneFirstLevel() throws Exception {
        // Same picker extras as open(), but the chooser is kept behind a controller so it can be
        // recreated.
        BusinessChooseActivity picker = Robolectric.buildActivity(BusinessChooseActivity.class, new Intent().putExtra("extra_type", 2)
                .putExtra("extra_single_choose", true).putExtra("extra_is_show_empty_product_count_industry_data", false)).setup().get();
        ActivityController<IndustryChooseActivity> c = Robolectric.buildActivity(IndustryChooseActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        // Recreation runs the setup again; the test checks that the first level is not added
        // twice.
        c.recreate();
        IndustryChooseActivity a = c.get();
        Harness.waitFor(() -> a.findViewById(R.id.list1) != null);
        // The left container must hold exactly one first-level list after recreation.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.left)).getChildCount());
        assertEquals(5, ((ListView) a.findViewById(R.id.list1)).getCount());
    }

    /** A screen on the fragment base, closing with the slide back. */
    public static class FragmentScreen extends AbstractBaseFragmentActivity {
        @Override
        protected int getTransitionType() {
            // With this transition type, finish uses the out_to_right exit animation, as the end
            // of the fragment test checks.
            return 2;
        }
    }

    @Test
    public void fragmentBaseKeepsTheStackTransitionsAndCounts() throws Exception {
        // A points notice for uid 10001. The message poller's reply carries it to the screen in
        // front.
        server.put("integralNotices", new JSONObject().put("uid", 10001).put("integral", 5).put("description", "每日签到"));
        FragmentScreen a = Robolectric.buildActivity(FragmentScreen.class, new Intent()).setup().get();
        // The message poller's reply carries the points notice; the screen in front shows it.
        Harness.waitFor(() -> ReflectionHelpers.getField(a.integralListener, "notifyView") != null);
        // The notice text is the description, then ", +" and the points, then "积分".
        assertEquals("每日签到, +5积分", ((TextView) ReflectionHelpers.getField(a.integralListener, "notifyView")).getText().toString());
        // The static activity stack holds each created screen on this base.
        assertTrue(AbstractBaseFragmentActivity.activityStack.contains(a));
        assertNotNull(a.getChatHelper());
        // Starting with the slide tags the intent with the starting screen's class name under
        // Base_Extra_ParentActivityClassName.
        a.startActivityWithSlide(new Intent(a, IndustryChooseActivity.class));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FragmentScreen.class.getName(), next.getStringExtra("Base_Extra_ParentActivityClassName"));
        // Sets a large badge count before a second screen pauses, so the pause recomputes
        // totalCount.
        MessageCentreService.badgeCount = 1000;
        Robolectric.buildActivity(FragmentScreen.class, new Intent()).setup().pause();
        // The total is checked as the message centre's unread limit plus the pending and unread
        // counts.
        assertEquals(a.getMessageCentre().getUnreadLimit() + MessageCentreService.pendingCount + MessageCentreService.unreadCount,
                MessageCentreService.totalCount);
        // A screen on the app's own base, in front, shows the next poll's notice and takes it away; 0 points show nothing.
        server.put("integralNotices", new JSONObject().put("uid", 10001).put("integral", 5).put("description", "完善资料"));
        // A screen on the app's own base, which takes the next poll's notice.
        Activity b = Robolectric.buildActivity(BusinessChooseActivity.class, new Intent().putExtra("extra_type", 2)).setup().get();
        // Moves the main looper 60 seconds ahead so the next poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Harness.waitFor(() -> !notices(b).isEmpty());
        // Exactly one TextView overlay is present, so notices() gives its text plus one trailing
        // '|'.
        assertEquals("完善资料, +5积分|", notices(b));
        // Three more seconds later the overlay is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", notices(b));
        // put hands back the stored notice, so the test can watch its read flag.
        JSONObject none = server.put("integralNotices", new JSONObject().put("uid", 10001).put("integral", 0).put("description", "签到"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The server marking the zero-point notice read shows that the poll took it, even though
        // nothing was shown.
        Harness.waitFor(() -> none.optBoolean("read"));
        assertEquals("", notices(b));
        a.finish();
        // The exit animation comes from transition type 2 of FragmentScreen.
        assertEquals(R.anim.out_to_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    /** The texts of the text views added to the window manager (notices over the screens). */
    static String notices(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Reads the views the shadow window manager recorded for this activity's window manager.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            // Each TextView adds its text and a '|'; with no overlays the result is the empty
            // string.
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        }
        return sb.toString();
    }
}
