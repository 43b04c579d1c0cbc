package com.bellatro.client.android.app;

import android.content.Intent;
import android.view.View;

/**
 * Tab group ({@link AbstractTabActivityGroup}) with up to four tabs under these names. On resume the
 * selected tab's intent getter is called again with isResumeCall true.
 */
public abstract class AbstractViewPagerV4StyleTabViewActivityGroup extends AbstractTabActivityGroup {

    /** Tab headers; tab1View/tab2View stand for the first two when those are not set. */
    protected View tabView1, tabView2, tabView3, tabView4, tab1View, tab2View;
    /** Marks under the selected header (optional). */
    protected View tabIndicator1, tabIndicator2, tabIndicator3, tabIndicator4;
    /** The tab selected first. */
    protected int initialTabPosition = 1;

    /** Tab 1; by default the comment list. */
    protected Intent createTab1Intent(boolean isResumeCall) {
        return getCommentListIntent(isResumeCall);
    }

    /** Tab 2; by default the praise list. */
    protected Intent createTab2Intent(boolean isResumeCall) {
        return getPraiseListIntent(isResumeCall);
    }

    protected Intent createTab3Intent(boolean isResumeCall) {
        return null;
    }

    protected Intent createTab4Intent(boolean isResumeCall) {
        return null;
    }

    protected Intent getCommentListIntent(boolean isResumeCall) {
        return null;
    }

    protected Intent getPraiseListIntent(boolean isResumeCall) {
        return null;
    }

    /** Call after the tab views are set. */
    protected void initTabViews() {
        setupTabs();
    }

    /** Shows tab (from 1). */
    public void setCurrentTab(int tab, boolean smoothScroll) {
        showTab(tab, false, false);
    }

    @Override
    protected void selectTabAt(int index, boolean clicked) {
        setCurrentTab(index, clicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (selectedTabIndex > 0) {
            getTabIntent(selectedTabIndex, true);
        }
    }

    @Override
    protected Intent getTabIntent(int index, boolean isResumeCall) {
        switch (index) {
        case 1: return createTab1Intent(isResumeCall);
        case 2: return createTab2Intent(isResumeCall);
        case 3: return createTab3Intent(isResumeCall);
        case 4: return createTab4Intent(isResumeCall);
        default: return null;
        }
    }

    @Override
    protected View getTabView(int index) {
        switch (index) {
        case 1: return tabView1 != null ? tabView1 : tab1View;
        case 2: return tabView2 != null ? tabView2 : tab2View;
        case 3: return tabView3;
        case 4: return tabView4;
        default: return null;
        }
    }

    @Override
    protected View getTabIndicator(int index) {
        switch (index) {
        case 1: return tabIndicator1;
        case 2: return tabIndicator2;
        case 3: return tabIndicator3;
        case 4: return tabIndicator4;
        default: return null;
        }
    }
}
