package com.quadavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.os.Looper;

import com.bellatro.client.android.service.ServiceManager;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Shared by the tests and the start: the stand-in server, the host's ActivityGroup switch, waiting. */
public final class Harness {

    /** Starts the stand-in server on 127.0.0.1 (any free port) seeded from seed.json and points the app at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, "stubs/server/seed.json");
        ServiceManager.BASE_URL = ServiceManager.baseUrl = server.url();
        allowActivityGroups();
        return server;
    }

    /**
     * SDK 35 asks the SDK-sandbox flag when a group starts a child; the host answers false. Robolectric
     * answers getParent() from its shadow, so a group's child is given the parent Android attached.
     */
    static void allowActivityGroups() {
        Class<?> flags = com.android.sdksandbox.flags.FeatureFlags.class;
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
                Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> false));
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity a, Bundle b) {
                Activity parent = ReflectionHelpers.getField(a, "mParent");
                if (parent != null) shadowOf(a).setParent(parent);
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Another user's call to the stand-in server, as that user's app makes it (a session of its own); answers the reply. */
    public static JSONObject call(StubServer server, long uid, String name, JSONObject params) throws Exception {
        synchronized (server) {
            server.put("sessions", new JSONObject().put("id", "other" + uid).put("uid", uid).put("snid", "other" + uid));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/" + name).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(params.put("snid", "other" + uid).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
