package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.app.me.MeActivity;
import com.quadavik.event.CloseEvent;

/**
 * The main screen: hosts the tab screens (each an activity of this group) above a tab bar.
 * Tabs are numbered from 1 ("extra_tabbarIndex"); tab 1 is the home tab.
 */
public class MainActivity extends AbstractBaseActivity {

    /** The live main screen (null once it is gone). */
    public static MainActivity instance;
    /** Industry last picked on the product line, read by the next product line. */
    public static String lastPersonIUCode;
    public static boolean hasLastPersonIUCode;
    /** Start industry of the industry news timeline. */
    public static String currentIndustryUnionCode;
    /** New visitors of my card (> 0 shows the visitor dot). */
    public static int newVisitorCount;

    /**
     * The tab screens in bar order; titles in R.array.main_tab_titles: 1 home TabView3Activity, 2 contacts MyFriendListActivity, 3 shopping
     * TabViewShoppingContainerActivity, 4 business TabView4Activity, 5 me MeActivity (settings are one of its rows).
     */
    static final Class<?>[] TABS = { TabView3Activity.class, MyFriendListActivity.class, TabViewShoppingContainerActivity.class,
            TabView4Activity.class, MeActivity.class };

    private ViewGroup tabContent, tabBar;
    /** The selected tab (1-based), 0 while none. */
    public int selectedTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_tab_host);
        super.onCreate(savedInstanceState);
        instance = this;
        tabContent = (ViewGroup) findViewById(R.id.main_tab_content);
        tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        String[] titles = getResources().getStringArray(R.array.main_tab_titles);
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] != null) {
                final int index = i + 1;
                TextView tab = new TextView(this);
                tab.setText(titles[i]);
                tab.setGravity(android.view.Gravity.CENTER);
                tab.setBackgroundResource(R.drawable.tab_background);
                tab.setTag(index);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(index);
                    }
                });
                tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        selectTab(getIntent().getIntExtra("extra_tabbarIndex", 1));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent.getIntExtra("extra_tabbarIndex", selectedTabIndex));
    }

    /** Shows tab index (1-based); a tab not hosted yet falls back to the first hosted one. */
    public void selectTab(int index) {
        if (index < 1 || index > TABS.length || TABS[index - 1] == null) {
            for (index = 1; index <= TABS.length && TABS[index - 1] == null; index++) {
            }
            if (index > TABS.length) {
                return;
            }
        }
        selectedTabIndex = index;
        // The contacts screen lays itself out for tab 2 when told so.
        startActivityInContainer(new Intent(this, TABS[index - 1]).putExtra("extra_includeInTab2", index == 2), tabContent);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(Integer.valueOf(index).equals(tabBar.getChildAt(i).getTag()));
        }
    }

    /** "Go shopping" (1) opens the shopping tab, the seller's orders (5) the business tab. */
    public void onEventMainThread(CloseEvent event) {
        if (event != null && (event.action == 1 || event.action == 5)) {
            selectTab(event.action == 1 ? 3 : 4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
