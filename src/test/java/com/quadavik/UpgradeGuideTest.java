/*
 * Opens WelcomeOldUserUpgradeGuideActivity and checks its three pages, its indicators and its
 * start button. openAtLastPage() checks the first-page state, moves to the last page, where start
 * shows and the indicators hide, and taps start. The guide sends a signed-out user to
 * Index2Activity and finishes; it sends a signed-in user to MainActivity and stays open.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.quadavik.app.reg.Index2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The upgrade guide's pages, its start button and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeGuideTest {

    WelcomeOldUserUpgradeGuideActivity openAtLastPage() {
        WelcomeOldUserUpgradeGuideActivity guide = Robolectric.setupActivity(WelcomeOldUserUpgradeGuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        View start = guide.findViewById(R.id.reg_start_button);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.indicatorGroup)).getChildCount());
        assertEquals(View.GONE, start.getVisibility());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.indicatorGroup).getVisibility());
        start.performClick();
        return guide;
    }

    @Test
    public void signedOutStartLeadsToSignIn() {
        WelcomeOldUserUpgradeGuideActivity guide = openAtLastPage();
        assertEquals(Index2Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void signedInStartLeadsToMain() {
        User user = ServiceManager.getInstance().getCurrentUser();
        // The shared current user is marked signed in before the guide is opened and start is
        // tapped.
        user.uid = 10001;
        user.isLogin = true;
        WelcomeOldUserUpgradeGuideActivity guide = openAtLastPage();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertFalse(guide.isFinishing());
    }
}
