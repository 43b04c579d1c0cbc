/*
 * Tests the buy tab group shown as tab 1 of MainActivity: its take-business badge, its sub-tab
 * switching and the screens its navigation buttons start. tab() opens MainActivity on a tab and
 * returns the group's current child. next() then finds the intent a tap started, asking the child,
 * the MainActivity and the application in turn.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The buy tab group (home tab of MainActivity) and its take-business badge. */
public class BuyTabGroupTest extends SettingsTestCase {

    /**
     * Set by tab() and read by next(), so tab() must run first.
     */
    private MainActivity main;

    /** The tab's screen in MainActivity; its parent is set as Android sets it (Robolectric's LocalActivityManager leaves it null). */
    private <T> T tab(int index, Class<T> type) throws Exception {
        main = open(MainActivity.class, new Intent().putExtra("extra_tabbarIndex", index));
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        shadowOf(tab).setParent(main);
        return type.cast(tab);
    }

    private Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // A child of the group may start a screen through its parent or the application, so each
        // is asked in turn. The result is null if none started one.
        i = i != null ? i : shadowOf(main).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void buyTabsSearchProductsAndOpenMyBids() throws Exception {
        TabView3Activity t = tab(1, TabView3Activity.class);
        // 李娜 publishes a purchase in my major business; the next poll counts it on the take-business tab until the list is seen.
        me().put("majorBusiness", "[\"1001\"]");
        // Another user, 10002, publishes a purchase with code 1001, the code just put into the
        // user's major business.
        Harness.call(server, 10002, "publishPurchase", new JSONObject().put("codes", "1001").put("name", "棉纱").put("count", 5).put("unit", "吨"));
        // The poller is restarted so that a poll runs and picks up the new purchase before idle()
        // returns.
        t.getMessageCentre().getMessagePoller().stop();
        t.getMessageCentre().getMessagePoller().start();
        idle();
        // The badge shows the count 1, while the red point stays hidden.
        assertEquals("1", text(t, R.id.tab2_number));
        assertEquals(View.VISIBLE, t.findViewById(R.id.tab2_number).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.red_point_2).getVisibility());
        // The group opens on its first sub-tab, the product line list.
        assertTrue(t.getCurrentActivity() instanceof ProductLineNewActivity);
        t.findViewById(R.id.nav_right_image).performClick();
        Intent search = next(t);
        assertEquals(AdvancedPeopleOrGroupOrProductSearchActivity.class.getName(), search.getComponent().getClassName());
        // Search type 3 is the type this tab's search button passes.
        assertEquals(3, search.getIntExtra("extra_type_search", 0));

        t.findViewById(R.id.tab2).performClick();
        idle();
        assertTrue(t.getCurrentActivity() instanceof TakeBusinessListActivity);
        // Viewing the take-business list clears the badge.
        assertEquals(View.GONE, t.findViewById(R.id.tab2_number).getVisibility());
        assertEquals("我的报价", text(t, R.id.nav_right_text));
        t.findViewById(R.id.nav_right_text).performClick();
        assertEquals(MyTakeBusinessListActivity.class.getName(), next(t).getComponent().getClassName());
    }

}
