/*
 * Exercises the message centre list, one-to-one chat with LINA, the card, phone and WeChat
 * exchange buttons, the chat advert, sending while signed out, the group chat header and the order
 * message list. All of it runs against the seeded store and the IM service prepared by
 * ChatTestCase. Incoming messages are injected with ImServer.sendSingleText and read back through
 * JMessageClient conversations. chat and last are shortcuts for opening a chat with a user and for
 * reading the newest text in a conversation.
 */
package com.bellatro.client.android.jmessage.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.ImServer;

import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.quadavik.Harness;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.app.reg.Index2Activity;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChatRoutes;

/** Message centre, one-to-one chat, group chat, order messages. */
public class ChatTest extends ChatTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        super.seed(store);
        // Order message 1, for order 88, starts unread; orderMessages adds a second one so that
        // the centre shows a count of 2.
        store.put("orderMessages", new JSONArray().put(new JSONObject().put("id", 1).put("uid", ME).put("orderId", 88)
                .put("msgType", 11).put("content", "您的订单已发货").put("createTime", 1000)));
        // Activities 5 and 6 have status 1 and activity 7 has status 2; groupChat counts the two
        // status-1 activities.
        store.put("groupActivities", new JSONArray().put(new JSONObject().put("id", 5).put("groupId", 1).put("title", "面料展")
                .put("longTitle", "春季面料展").put("status", 1))
                .put(new JSONObject().put("id", 6).put("groupId", 1).put("title", "纱线展").put("status", 1))
                .put(new JSONObject().put("id", 7).put("groupId", 1).put("title", "秋季展").put("status", 2)));
    }

    private static Intent chat(long uid) {
        // Extra naming the user whose one-to-one chat MessageListActivity opens.
        return new Intent().putExtra("extra_longUid", uid);
    }

    private String last(String userName) {
        // Reads the conversation as seen by whoever is signed in to the IM service at that moment.
        // It throws if the newest message is not text.
        return ((TextContent) JMessageClient.getSingleConversation(userName).getLatestMessage().getContent()).getText();
    }

    /**
     * Presses the positive button of the newest AlertDialog, the confirmation that the exchange
     * actions ask for.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Signed in on the sign-in screen after a sign-out, with no restart: chat follows the app's sign-in. */
    @Test
    public void messageCentre() throws Exception {
        // Clearing the chat account signs ME out of chat, so LINA's message waits for him. Signing
        // in on Index2Activity must then sign in to chat as well.
        ChatAccountHelper.clearAccount((RMTApplication) RuntimeEnvironment.getApplication());
        ImServer.sendSingleText("10002", "10001", "在吗");
        Index2Activity signIn = open(Index2Activity.class, new Intent());
        ((EditText) signIn.findViewById(R.id.input_account)).setText("13800000000");
        ((EditText) signIn.findViewById(R.id.input_password)).setText("123456");
        signIn.findViewById(R.id.button_login).performClick();
        // The sign-in screen finishes on success; waitFor polls for that, then idle lets the chat
        // sign-in settle.
        Harness.waitFor(signIn::isFinishing);
        idle();
        // An advert in slot 10 makes the gallery above the list visible.
        server.put("marketAds", new JSONObject().put("id", "8").put("slot", 10).put("picWidth", 640).put("picHeight", 200));
        ChatListActivity a = open(ChatListActivity.class, new Intent());
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.gallery).getParent()).getVisibility());
        ListView list = a.getListView();
        // The notice account's greeting may come later than 李娜's message (the IM sign-in checks for it after 5 s).
        String rows = rows(list);
        // The first row yields no name, which produces the leading |. The fixed entries follow it,
        // while conversation order depends on timing, so the notice account is only checked by
        // containment.
        assertTrue(rows, rows.startsWith("|名片交换请求|订单消息|商业头条|") && rows.contains("|小秘书|"));
        // LINA's row index is found by name, because the notice account's row may land before or
        // after hers.
        int lina = Arrays.asList(rows.split("\\|")).indexOf("李娜");
        // Her single unread message shows as 1.
        assertEquals("1", ((TextView) list.getAdapter().getView(lina, null, list).findViewById(R.id.text_unread)).getText().toString());
        list.performItemClick(null, lina, lina);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LINA, started.getLongExtra("extra_longUid", 0));
        MessageListActivity chat = open(MessageListActivity.class, started);
        ((EditText) chat.findViewById(R.id.input)).setText("在的");
        chat.findViewById(R.id.button_send).performClick();
        // To read what ME sent, the test signs in to the IM service as LINA, then signs back in as
        // ME with the local user's imPassword.
        ImServer.login("10002", ChatRoutes.imAccount(LINA), null);
        assertEquals("在的", last("10001"));
        ImServer.login("10001", service.getCurrentUser().imPassword, null);
        // Position 2 is the order message entry among the fixed rows.
        list.performItemClick(null, 2, 2);
        assertEquals(OrderMessageListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Finishing the centre starts MainActivity on tab index 1.
        a.finish();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("extra_tabbarIndex", 0));
    }

    @Test
    public void chatWithUser() throws Exception {
        ImServer.sendSingleText("10002", "10001", "你好");
        MessageListActivity a = open(MessageListActivity.class, chat(LINA));
        ListView list = (ListView) a.findViewById(R.id.list);
        // On opening, only LINA's earlier message is listed; each row's text is the sender's name.
        assertEquals("李娜|", rows(list));
        assertEquals("李娜", a.getNavigationBarHelper().titleView.getText().toString());
        ((EditText) a.findViewById(R.id.input)).setText("在的");
        a.findViewById(R.id.button_send).performClick();
        assertEquals("在的", last("10002"));
        ImServer.sendSingleText("10002", "10001", "看看样品");
        idle();
        // A message arriving while the chat is open is appended, and the conversation's unread
        // count stays at 0.
        assertEquals("李娜|我|李娜|", rows(list));
        assertEquals(0, JMessageClient.getSingleConversation("10002").getUnReadMsgCnt());
    }

    @Test
    public void exchangeCardPhoneAndWeChat() throws Exception {
        MessageListActivity a = open(MessageListActivity.class, chat(LINA));
        // The card exchange asks for confirmation, then stores a friend request to LINA and
        // disables its own button.
        a.findViewById(R.id.txt_card_exchange).performClick();
        confirm();
        idle();
        assertEquals(LINA, server.find("friendRequests", "fromUid", ME).getLong("toUid"));
        assertTrue(!a.findViewById(R.id.txt_card_exchange).isEnabled());
        // The phone exchange sends the local number as text without any dialog.
        a.findViewById(R.id.txt_phone_exchange).performClick();
        assertEquals("我的手机号码：13800000000", last("10002"));
        a.findViewById(R.id.txt_wechat_exchange).performClick();
        confirm();
        idle();
        // Confirming with the WeChat field empty only shows a toast. The second attempt types an
        // id into the dialog's view, which is then saved to the user row and sent to LINA.
        assertEquals("请输入您的微信号", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.txt_wechat_exchange).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("wx_zhang");
        confirm();
        idle();
        assertEquals("wx_zhang", server.find("users", "uid", ME).getString("weChat"));
        assertEquals("我的微信号：wx_zhang", last("10002"));
    }

    @Test
    public void chatAd() throws Exception {
        // An advert in slot 8 with type 1 shows below the chat's navigation bar, and its display
        // is logged for ME.
        server.put("marketAds", new JSONObject().put("id", "9").put("slot", 8).put("type", 1).put("picWidth", 640).put("picHeight", 100));
        ViewGroup top = (ViewGroup) open(MessageListActivity.class, chat(LINA)).findViewById(R.id.top_below_nav_layout);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(ME, server.find("adShowLogs", "adId", "9").getLong("uid"));
        // Tapping R.id.text hides the advert, and a chat opened afterwards keeps it hidden.
        top.findViewById(R.id.text).performClick();
        assertEquals(View.GONE, top.getVisibility());
        top = (ViewGroup) open(MessageListActivity.class, chat(LINA)).findViewById(R.id.top_below_nav_layout);
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void sendWhileSignedOut() throws Exception {
        MessageListActivity a = open(MessageListActivity.class, chat(LINA));
        // Signing the IM client out under an open chat makes sending fail with a toast instead of
        // a message.
        JMessageClient.logout();
        ((EditText) a.findViewById(R.id.input)).setText("在吗");
        a.findViewById(R.id.button_send).performClick();
        assertEquals("聊天未登录，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupChat() throws Exception {
        MessageListActivity a = open(MessageListActivity.class, new Intent().putExtra("extra_longGroupId", 1L)
                .putExtra("extra_stringGroupName", "面料群"));
        // The group name passed in the intent gives way to the server's name once the group has
        // been fetched and kept in ChatDbHelper.
        assertEquals("面料交流群", a.getNavigationBarHelper().titleView.getText().toString());
        assertNotNull(ChatDbHelper.getGroup(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.group_action_layout).getVisibility());
        // The first chat's header shows only 面料展. A second chat opened for the same group shows
        // that title with a count of the 2 status-1 activities.
        assertEquals("面料展", text(a, R.id.text_title));
        assertEquals("面料展 等 2个活动正在进行", text(open(MessageListActivity.class, new Intent().putExtra("extra_longGroupId", 1L)
                .putExtra("extra_stringGroupName", "面料群")), R.id.text_title));
        // The exchange bar of one-to-one chats is hidden in group chat.
        assertEquals(View.GONE, a.findViewById(R.id.layout_bottom).getVisibility());
        ((EditText) a.findViewById(R.id.input)).setText("大家好");
        a.findViewById(R.id.button_send).performClick();
        assertEquals("大家好", ((TextContent) JMessageClient.getGroupConversation(1).getLatestMessage().getContent()).getText());
        // The right navigation button opens the settings of group 1.
        a.getNavigationBarHelper().rightButton.performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupSettingsPageActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getLongExtra("extra_longGroupId", 0));
    }

    @Test
    public void orderMessages() throws Exception {
        // A second unread order message makes the order row at position 2 show 2.
        server.put("orderMessages", new JSONObject().put("uid", ME).put("orderId", 89).put("msgType", 12).put("content", "买家已付款"));
        ChatListActivity centre = open(ChatListActivity.class, new Intent());
        ListView list = centre.getListView();
        assertEquals("2", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text_unread)).getText().toString());
        list.performItemClick(null, 2, 2);
        OrderMessageListActivity a = open(OrderMessageListActivity.class, started(centre));
        assertEquals("您的订单已发货|买家已付款|", rows(a.getListView()));
        // Finishing the order list marks its messages read, so the centre's badge is gone after
        // idle.
        a.finish();
        idle();
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.text_unread).getVisibility());
        // Row 0 is order 88. Its detail gets the id as a string extra and opens with buyer set to
        // true.
        a.getListView().performItemClick(null, 0, 0);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("88", order.getStringExtra("order_key"));
        assertTrue(order.getBooleanExtra("buyer", false));
    }
}
