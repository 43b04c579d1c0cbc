package com.quadavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The timeline area's tests: the stand-in server with the test's rows, user 10001 (张伟) signed in, screens opened by Intent. */
@RunWith(RobolectricTestRunner.class)
public abstract class A4TestCase {

    protected static final long ME = 10001, LINA = 10002;
    protected StubServer server;
    protected ServiceManager service;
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
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the service thread's queue and the main looper until both are quiet. */
    protected void idle() throws Exception {
        for (int i = 0; i < 4; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            service.runOnBackstageThread(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        opened.add(c);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent());
    }

    /** The intent the screen started last, or null. */
    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** All texts shown under v, joined with "|". */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The row at position of a list, laid out as the list shows it. */
    protected static View row(android.widget.AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    protected static JSONArray a(Object... items) {
        JSONArray a = new JSONArray();
        for (Object i : items) a.put(i);
        return a;
    }
}
