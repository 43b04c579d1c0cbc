package com.quadavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The stand-in server seeded from seed.json plus the test's rows, user 10001 (张伟) signed in, screens opened by Intent. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected StubServer server;
    protected ServiceManager service;
    /** Destroyed after the test, so that no screen stays subscribed to the events of the next one. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Adds the test's rows to the store. */
    protected void seed(JSONObject store) throws Exception {
    }

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer();
        seed(server.store);
        service = ServiceManager.getInstance(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        service.login("13800000000", "123456", new ApiCallback<Object>() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        service.getCurrentUser().mMessageCentre.getMessagePoller().stop();
        server.stop();
    }

    /** Runs the service thread's queue and the main looper (300 ms at a time) until both are quiet. */
    protected void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            serviceQueue();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Waits until the calls queued on the service thread have run (the main looper is not run). */
    protected void serviceQueue() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        service.runOnBackstageThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        opened.add(c);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    /** MainActivity as sign-in leaves it, with main tab index (1-based) tapped on its tab bar; answers that tab's screen. */
    protected Activity mainTab(int index) throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).findViewWithTag(index).performClick();
        idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The home tab (main tab 1) with its sub-tab tab tapped (R.id.tab3 人脉动态, R.id.tab4 行业资讯); answers that sub-tab's screen. */
    protected Activity homeTab(int tab) throws Exception {
        TabView3Activity home = (TabView3Activity) mainTab(1);
        home.findViewById(tab).performClick();
        idle();
        return home.getCurrentActivity();
    }

    /** Taps v on screen a, checks that the tap started screen, and opens it with the Intent the tap gave. */
    protected <T extends Activity> T tap(Activity a, View v, Class<T> screen) throws Exception {
        v.performClick();
        idle();
        Intent i = started(a);
        assertNotNull("nothing started", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return open(screen, i);
    }

    /** Taps the user at position of list on screen host and opens the profile it starts. */
    protected UserProfileActivity profile(Activity host, ListView list, int position) throws Exception {
        int row = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        Intent i = started(host);
        assertEquals(UserProfileActivity.class.getName(), i.getComponent().getClassName());
        return open(UserProfileActivity.class, i);
    }

    /** The profile of contact 李娜 (the first contact), tapped on the contacts tab. */
    protected UserProfileActivity linaProfile() throws Exception {
        MyFriendListActivity a = (MyFriendListActivity) mainTab(2);
        return profile(a.getParent(), a.getListView(), 1);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The intent a started last (through the application when a is a tab), or null. */
    protected static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
