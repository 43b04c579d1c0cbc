package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;

import org.junit.Test;

/** PPL-43 my supply/demand tab group (business tab of MainActivity). */
public class TabGroupsTest extends SettingsTestCase {

    /** The tab's screen in MainActivity; its parent is set as Android sets it (Robolectric's LocalActivityManager leaves it null). */
    private <T> T tab(int index, Class<T> type) throws Exception {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("extra_tabbarIndex", index));
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        shadowOf(tab).setParent(main);
        return type.cast(tab);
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
            assertEquals(screens[i], t.getCurrentActivity().getClass());
            assertEquals(View.GONE, t.findViewById(R.id.nav_right_text_layout).getVisibility());
        }
    }
}
