package com.bellatro.client.android.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quadavik.R;

import java.util.HashSet;

/**
 * A group screen with tabs: each tab is a child activity, started in this group's
 * LocalActivityManager under its class name and shown in the content container
 * ({@code R.id.tab_content} of the layout, else a frame added at the end of the layout's root).
 * Tapping a tab header selects its tab; tabs are numbered from 1. After the subclass' setup the
 * tab of the "extra_tabbarIndex" extra (default 1) is selected.
 */
public abstract class AbstractTabActivityGroup extends AbstractBaseActivity {

    /** The selected tab, 0 before the first selection. */
    public int selectedTabIndex;

    private final HashSet<String> tabClasses = new HashSet<String>();
    private ViewGroup tabContent;

    protected abstract int getTabCount();

    /** The intent of tab index; flag is handed to the subclass' intent getter. */
    protected abstract Intent getTabIntent(int index, boolean flag);

    /** The header view of tab index, or null. */
    protected abstract View getTabView(int index);

    /** The mark under the selected tab header, or null. */
    protected View getTabIndicator(int index) {
        return null;
    }

    /** Selects a tab through the subclass' selection method; clicked is false for the first selection. */
    protected abstract void selectTabAt(int index, boolean clicked);

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 1; i <= getTabCount(); i++) {
                if (getTabView(i) == v) {
                    selectTabAt(i, true);
                    return;
                }
            }
        }
    };

    /** Binds the tab headers and selects the first tab once the subclass' onCreate is done. */
    protected void setupTabs() {
        for (int i = 1; i <= 5; i++) {
            if (getTabView(i) != null) {
                getTabView(i).setOnClickListener(tabClickListener);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = getTabCount();
                if (selectedTabIndex == 0 && count > 0 && !isFinishing()) {
                    selectTabAt(Math.max(1, Math.min(count, getIntent().getIntExtra("extra_tabbarIndex", 1))), false);
                }
            }
        });
    }

    /** Shows tab index; a tab already shown is shown again only when forced. */
    protected void showTab(int index, boolean force, boolean flag) {
        if (index < 1 || index > getTabCount() || (index == selectedTabIndex && !force)) {
            return;
        }
        // The subclass' tab-intent methods already see the new index (they set up the bar for it).
        int previous = selectedTabIndex;
        selectedTabIndex = index;
        Intent intent = getTabIntent(index, flag);
        if (intent == null) {
            selectedTabIndex = previous;
            return;
        }
        startActivityInContainer(intent, getTabContent());
        for (int i = 1; i <= 5; i++) {
            if (getTabView(i) != null) {
                getTabView(i).setSelected(i == index);
            }
            if (getTabIndicator(i) != null) {
                getTabIndicator(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private ViewGroup getTabContent() {
        if (tabContent == null) {
            tabContent = (ViewGroup) findViewById(R.id.tab_content);
        }
        if (tabContent == null) {
            tabContent = new FrameLayout(this);
            ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(tabContent,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return tabContent;
    }

    /** The shown tab's activity, asked of the LocalActivityManager as ActivityGroup does. */
    @Override
    public Activity getCurrentActivity() {
        return getLocalActivityManager().getCurrentActivity();
    }

    /** True when a tab of that intent's activity class was registered. */
    public boolean hasTabIntent(Intent intent) {
        return tabClasses.contains(intent.getComponent().getClassName());
    }

    public boolean containsTabIntent(Intent intent) {
        return hasTabIntent(intent);
    }

    /** Registers a tab's intent. */
    public void addTabIntent(Intent intent) {
        tabClasses.add(intent.getComponent().getClassName());
    }

    /** True when the tab activity of that intent runs in this group. */
    public boolean isTabActivityCreated(Intent intent) {
        return getLocalActivityManager().getActivity(intent.getComponent().getClassName()) != null;
    }

    /** Starts the tab activity of that intent in this group (the running one when it exists). */
    public void startTabActivity(Intent intent) {
        getLocalActivityManager().startActivity(intent.getComponent().getClassName(), intent);
    }
}
