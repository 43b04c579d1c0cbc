/*
 * Maps tab indexes 1 to 5 onto the five tab view fields and the five createTabNIntent hooks, which
 * subclasses override for the tabs they have; any other index yields null from both lookups.
 * getTabIntent and getTabView override lookups of AbstractTabActivityGroup. A selection that
 * arrives through selectTabAt reaches showTab by way of setCurrentTab, with the clicked flag
 * passed on as isFindParent.
 */
package main.com.jiutong.client.android.app;

import android.content.Intent;
import android.view.View;

import com.bellatro.client.android.app.AbstractTabActivityGroup;

/** Tab group ({@link AbstractTabActivityGroup}) with up to five tabs under these names. */
public abstract class AbstractViewPagerOrangeOrderStyleTabViewActivityGroup extends AbstractTabActivityGroup {

    /**
     * Filled in by subclasses; getTabView hands these out by index 1 to 5, and one left null gives
     * a null view for its tab.
     */
    protected View tabView1, tabView2, tabView3, tabView4, tabView5;

    /**
     * Each default returns null; a subclass overrides only the ones for tabs it has and uses
     * isAnim as it needs.
     */
    protected Intent createTab1Intent(boolean isAnim) {
        return null;
    }

    protected Intent createTab2Intent(boolean isAnim) {
        return null;
    }

    protected Intent createTab3Intent(boolean isAnim) {
        return null;
    }

    protected Intent createTab4Intent(boolean isAnim) {
        return null;
    }

    protected Intent createTab5Intent(boolean isAnim) {
        return null;
    }

    /** Call after the tab views are set. */
    protected void initTabs() {
        setupTabs();
    }

    /** Shows tab index (from 1); the flag is handed to the tab's intent getter. */
    public void setCurrentTab(int index, boolean isFindParent) {
        // showTab always gets false as its second argument here; only the caller's flag varies.
        showTab(index, false, isFindParent);
    }

    @Override
    protected void selectTabAt(int index, boolean clicked) {
        // The clicked flag travels on as isFindParent.
        setCurrentTab(index, clicked);
    }

    @Override
    protected Intent getTabIntent(int index, boolean flag) {
        // Index is 1-based: index 3 goes to createTab3Intent, while 0 or 6 falls to the default
        // and gives null.
        switch (index) {
        case 1: return createTab1Intent(flag);
        case 2: return createTab2Intent(flag);
        case 3: return createTab3Intent(flag);
        case 4: return createTab4Intent(flag);
        case 5: return createTab5Intent(flag);
        default: return null;
        }
    }

    @Override
    protected View getTabView(int index) {
        switch (index) {
        case 1: return tabView1;
        case 2: return tabView2;
        case 3: return tabView3;
        case 4: return tabView4;
        case 5: return tabView5;
        default: return null;
        }
    }
}
