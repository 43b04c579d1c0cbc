/*
 * Builds a two-tab group on AbstractTabActivityGroup, whose intents come from two subclass
 * factories: index 1 is the local-contacts invite and index 2 the my-friends invite. Any other
 * index gets null, so showTab puts the previous selection back.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.view.View;

/** Two-tab group ({@link AbstractTabActivityGroup}): local contacts (tab 1) and my contacts (tab 2). */
public abstract class AbstractViewPagerTabViewActivityGroup extends AbstractTabActivityGroup {

    protected View tab1, tab2;

    protected abstract Intent createInviteLocalContactsIntent(boolean switchRender);

    protected abstract Intent createInviteMyFriendsIntent(boolean switchRender);

    /** Call after the tab views are set. */
    protected void initTabs() {
        setupTabs();
    }

    /** Registers a tab's intent once. */
    protected void prepareTabIntent(Intent intent) {
        if (!hasTabIntent(intent)) {
            addTabIntent(intent);
        }
    }

    @Override
    protected void selectTabAt(int index, boolean clicked) {
        // force is false, so selecting the tab already shown does nothing. The flag handed on as
        // switchRender is always true, for clicks and for the first selection alike.
        showTab(index, false, true);
    }

    @Override
    protected Intent getTabIntent(int index, boolean switchRender) {
        return index == 1 ? createInviteLocalContactsIntent(switchRender)
                : index == 2 ? createInviteMyFriendsIntent(switchRender) : null;
    }

    @Override
    protected View getTabView(int index) {
        // Only tab1 and tab2 are headers; setupTabs' loop up to 5 finds null for 3 to 5 and binds
        // nothing there.
        return index == 1 ? tab1 : index == 2 ? tab2 : null;
    }
}
