package com.bellatro.client.android.jmessage.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.Harness;
import com.quadavik.RMTApplication;

import cn.jpush.im.android.api.model.ImServer;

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
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The stand-in server (Harness) with the test's rows added (their users get IM accounts), user 10001
 * (张伟) signed in to the server and to the IM service as the start does, and helpers to open screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestCase {

    protected static final long ME = 10001, LINA = 10002, WANG = 10003, SERVICE = 6685785;
    protected StubServer server;
    protected ServiceManager service;
    /** Destroyed after the test, so that no screen stays subscribed to the events of the next one. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Adds the test's rows to the store; by default user 10003 and group 1 (owner 10001, members 10001-10003). */
    protected void seed(JSONObject store) throws Exception {
        store.getJSONArray("users").put(new JSONObject().put("uid", WANG).put("account", "13700000000").put("password", "1")
                .put("chineseName", "王强").put("company", "示例纺织厂").put("job", "厂长"));
        store.put("imGroups", new JSONArray().put(new JSONObject().put("id", 1).put("groupName", "面料交流群")
                .put("groupDesc", "面料行业交流").put("ownerUid", ME).put("memberUids", new JSONArray().put(ME).put(LINA).put(WANG))
                .put("hot", true)));
    }

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer();
        seed(server.store);
        // The IM service lives as long as the test JVM: each test starts with no accounts, groups or messages.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ImServer.class, "ACCOUNTS")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ImServer.class, "GROUPS")).clear();
        ImServer.logout();
        for (JSONObject u : server.select("users", null)) {
            ImServer.register(String.valueOf(u.getLong("uid")), ChatAccountHelper.password(u.getLong("uid")));
        }
        ImServer.register(String.valueOf(SERVICE), ChatAccountHelper.password(SERVICE));
        service = ServiceManager.getInstance(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        service.login("13800000000", "123456", new ApiCallback<Object>() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The notice account has greeted me already (the start's check for it finds the conversation).
        ImServer.sendSingleText(String.valueOf(SERVICE), String.valueOf(ME), "欢迎使用");
        ChatAccountHelper.init((RMTApplication) RuntimeEnvironment.getApplication());
        idle();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the service thread's queue and the main looper (300 ms at a time) until both are quiet. */
    protected void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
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

    /** Group 1 as the server sends it to me, kept locally (as the group chat keeps it). */
    protected ImGroupBean keepGroup(long groupId) throws Exception {
        final ImGroupBean[] group = new ImGroupBean[1];
        service.getGroupInfo(groupId, new ApiCallback<com.bellatro.client.android.jmessage.chat.model.ImResponse>() {
            @Override
            public void onFinish(com.bellatro.client.android.jmessage.chat.model.ImResponse r, ServiceCallback.RequestInfo info) {
                group[0] = new ImGroupBean(r.dataObject);
                ChatDbHelper.saveGroup(group[0]);
            }
        });
        idle();
        return group[0];
    }

    protected JSONObject row(String table, long id) throws Exception {
        return server.find(table, "id", id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows (their R.id.text_name). */
    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(com.quadavik.R.id.text_name);
            sb.append(name != null ? name.getText() : "").append('|');
        }
        return sb.toString();
    }
}
