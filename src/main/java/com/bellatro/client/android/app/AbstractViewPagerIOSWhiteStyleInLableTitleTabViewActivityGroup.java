package com.bellatro.client.android.app;

import android.content.Intent;
import android.view.View;

/** Tab group ({@link AbstractTabActivityGroup}) with up to four tabs under these names. */
public abstract class AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup extends AbstractTabActivityGroup {

    protected View firstTabView, secondTabView, thirdTabView, fourthTabView;

    protected Intent getFirstTabIntent(boolean hint) {
        return null;
    }

    protected Intent getSecondTabIntent(boolean hint) {
        return null;
    }

    protected Intent getThirdTabIntent(boolean hint) {
        return null;
    }

    protected Intent getFourthTabIntent(boolean hint) {
        return null;
    }

    /** Call after the tab views are set. */
    protected void initTabs() {
        setupTabs();
    }

    /** Shows tab tabIndex (from 1); forceSelect shows it again when it is the selected one. */
    public void onTabSelected(int tabIndex, boolean forceSelect) {
        showTab(tabIndex, forceSelect, forceSelect);
    }

    @Override
    protected void selectTabAt(int index, boolean clicked) {
        onTabSelected(index, !clicked);
    }

    @Override
    protected Intent getTabIntent(int index, boolean flag) {
        switch (index) {
        case 1: return getFirstTabIntent(flag);
        case 2: return getSecondTabIntent(flag);
        case 3: return getThirdTabIntent(flag);
        case 4: return getFourthTabIntent(flag);
        default: return null;
        }
    }

    @Override
    protected View getTabView(int index) {
        switch (index) {
        case 1: return firstTabView;
        case 2: return secondTabView;
        case 3: return thirdTabView;
        case 4: return fourthTabView;
        default: return null;
        }
    }
}
