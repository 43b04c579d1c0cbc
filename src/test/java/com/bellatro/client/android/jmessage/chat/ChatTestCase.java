package com.bellatro.client.android.jmessage.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.MyFriendListActivity;
import com.quadavik.RMTApplication;
import com.quadavik.ServerTestCase;

import cn.jpush.im.android.api.model.ImServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatRoutes;

/**
 * The stand-in server (Harness) with the test's rows added (their users get IM accounts), user 10001
 * (张伟) signed in to the server and to the IM service as the start does, and helpers to open screens.
 */
public abstract class ChatTestCase extends ServerTestCase {

    protected static final long ME = 10001, LINA = 10002, WANG = 10003, SERVICE = 6685785;

    /** Adds the test's rows to the store; by default user 10003 and group 1 (owner 10001, members 10001-10003). */
    protected void seed(JSONObject store) throws Exception {
        store.getJSONArray("users").put(new JSONObject().put("uid", WANG).put("account", "13700000000").put("password", "1")
                .put("chineseName", "王强").put("company", "示例纺织厂").put("job", "厂长"));
        store.put("imGroups", new JSONArray().put(new JSONObject().put("id", 1).put("groupName", "面料交流群")
                .put("groupDesc", "面料行业交流").put("ownerUid", ME).put("memberUids", new JSONArray().put(ME).put(LINA).put(WANG))
                .put("hot", true)));
    }

    @Before
    public void startChat() throws Exception {
        // The IM service lives as long as the test JVM: each test starts with no accounts, groups or messages.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ImServer.class, "ACCOUNTS")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ImServer.class, "GROUPS")).clear();
        ImServer.logout();
        for (JSONObject u : server.select("users", null)) {
            ChatRoutes.imAccount(u.getLong("uid"));
        }
        ChatRoutes.imAccount(SERVICE);
        // The notice account has greeted me already (the start's check for it finds the conversation).
        ImServer.sendSingleText(String.valueOf(SERVICE), String.valueOf(ME), "欢迎使用");
        ChatAccountHelper.init((RMTApplication) RuntimeEnvironment.getApplication());
        idle();
    }

    /** The hot groups, tapped on the contacts tab (main tab 2). */
    protected HotGroupsListActivity hotGroupsTapped() throws Exception {
        MyFriendListActivity contacts = (MyFriendListActivity) mainTab(2);
        return tap(contacts.getParent(), contacts.findViewById(com.quadavik.R.id.cell_hot_groups), HotGroupsListActivity.class);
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
