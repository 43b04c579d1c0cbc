package com.quadavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The stand-in server seeded from seed.json plus the test's rows, user 10001 (张伟) signed in, helpers to open screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsTestCase {

    protected StubServer server;
    protected ServiceManager service;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Adds the test's rows to the seed. */
    protected void seed(JSONObject store) throws Exception {
    }

    @Before
    public void startServer() throws Exception {
        JSONObject store = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed(store);
        server = StubServer.start(0, store.toString());
        ServiceManager.BASE_URL = ServiceManager.baseUrl = server.url();
        Harness.allowActivityGroups();
        service = ServiceManager.getInstance(RuntimeEnvironment.getApplication());
        service.login("13800000000", "123456", null);
        idle();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Lets the service thread's queue and the main looper run until both are quiet. */
    protected void idle() throws Exception {
        for (int i = 0; i < 4; i++) {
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

    /** Taps a button of the dialog shown last, then lets the work it starts run. */
    protected void tapDialog(int which) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEGATIVE;

    protected static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The class name of the screen a started last (through the application when a is a tab). */
    protected static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected JSONObject me() throws Exception {
        return server.find("users", "uid", 10001);
    }
}
