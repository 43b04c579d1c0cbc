package com.quadavik;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractTabActivityGroup;

/**
 * Tab group ({@link AbstractTabActivityGroup}) with up to four tabs under these names. Each tab's
 * title view is the tab view itself when it is a TextView, else the first TextView inside it.
 */
public abstract class AbstractViewPagerShoppingTabViewActivityGroup extends AbstractTabActivityGroup {

    protected View tab1View, tab2View, tab3View, tab4View;
    protected TextView tab1TitleView, tab2TitleView, tab3TitleView, tab4TitleView;

    public Intent getTab1Intent(boolean stopPrevActivity) {
        return null;
    }

    protected Intent getTab2Intent(boolean stopPrevActivity) {
        return null;
    }

    protected Intent getTab3Intent(boolean stopPrevActivity) {
        return null;
    }

    protected Intent getTab4Intent(boolean stopPrevActivity) {
        return null;
    }

    /** Call after the tab views are set; finds their title views. */
    protected void initTabViews() {
        tab1TitleView = titleOf(tab1View);
        tab2TitleView = titleOf(tab2View);
        tab3TitleView = titleOf(tab3View);
        tab4TitleView = titleOf(tab4View);
        setupTabs();
    }

    private static TextView titleOf(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView title = titleOf(((ViewGroup) view).getChildAt(i));
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    /** Shows tab tabIndex (from 1); clickTab is true for a tap on its header. */
    public void selectTab(int tabIndex, boolean clickTab) {
        showTab(tabIndex, !clickTab, false);
    }

    @Override
    protected void selectTabAt(int index, boolean clicked) {
        selectTab(index, clicked);
    }

    @Override
    protected Intent getTabIntent(int index, boolean stopPrevActivity) {
        switch (index) {
        case 1: return getTab1Intent(stopPrevActivity);
        case 2: return getTab2Intent(stopPrevActivity);
        case 3: return getTab3Intent(stopPrevActivity);
        case 4: return getTab4Intent(stopPrevActivity);
        default: return null;
        }
    }

    @Override
    protected View getTabView(int index) {
        switch (index) {
        case 1: return tab1View;
        case 2: return tab2View;
        case 3: return tab3View;
        case 4: return tab4View;
        default: return null;
        }
    }
}
