/*
 * Drives four contact actions against the seeded store and the IM service prepared by
 * ChatTestCase: removing a friend from a long-pressed list row, opening the targets of comment
 * notices, binding a phone number with an SMS code, and importing a Weibo profile from a group
 * topic's share sheet. seed adds a two-way friendship between ME and LINA, two comment notices and
 * the meeting comment that one of them points to. Each test reaches its screens either through
 * open and tap or through a bare Activity made by host. Each asynchronous step is followed by idle
 * before its results are asserted.
 */
package com.bellatro.client.android.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.me.MeEditorMyPhoneActivity;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delete a contact, open a comment notice's target, send and check an SMS code, import a Weibo profile. */
public class ContactActionsTest extends ChatTestCase {

    /**
     * Bare host activity made by host(); deleteContactByLongPress and the end of
     * importWeiboProfile use it.
     */
    private Activity activity;
    /**
     * Listeners built over the host activity, so tests call their members directly instead of
     * going through a screen.
     */
    private DialogListeners listeners;

    @Override
    protected void seed(JSONObject store) throws Exception {
        super.seed(store);
        // The friendship is stored in both directions, so a complete deletion leaves the friends
        // table with a length of 0, as deleteContactByLongPress asserts.
        store.put("friends", new JSONArray().put(new JSONObject().put("uid", ME).put("friendUid", LINA))
                .put(new JSONObject().put("uid", LINA).put("friendUid", ME)));
        // Notice 1 is newer (createTime 2000) and points at a trend with typeId 31. Notice 2 is
        // older, and its typeId 7 names a meeting comment rather than a meeting.
        store.put("cpsNotices", new JSONArray()
                .put(new JSONObject().put("id", 1).put("uid", ME).put("type", "comment").put("uName", "李娜").put("comment", "好面料")
                        .put("typeOf", 2).put("typeId", 31).put("createTime", 2000))
                .put(new JSONObject().put("id", 2).put("uid", ME).put("type", "comment").put("uName", "王强").put("comment", "同去")
                        .put("typeOf", 0).put("typeId", 7).put("createTime", 1000)));
        // Meeting comment 7 belongs to meeting 12, so opening notice 2 must look up this row to
        // produce extra_meetingId 12.
        store.put("meetingComments", new JSONArray().put(new JSONObject().put("id", 7).put("meetingId", 12)));
    }

    private void host() {
        // Builds a plain Activity through its full lifecycle; the same activity is passed as both
        // constructor arguments of the listeners.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listeners = new DialogListeners(activity, activity);
    }

    @Test
    public void deleteContactByLongPress() throws Exception {
        host();
        // The local user must count LINA as a friend first; otherwise the later isFriend check
        // would pass without any deletion.
        service.getCurrentUser().addFriend(LINA);
        ListView list = new ListView(activity);
        // The adapter holds one bean wrapping LINA's server row, so position 0 handed to the
        // listener resolves to LINA.
        list.setAdapter(new ArrayAdapter<UserAdapterBean>(activity, 0,
                Arrays.asList(new UserAdapterBean(null, server.find("users", "uid", LINA), false))));
        // True means the long press was consumed; the listener leaves an alert, and the alert's
        // first item is clicked next.
        assertTrue(listeners.userLongClickListener.onItemLongClick(list, null, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The deletion is asynchronous, so idle lets it reach the server and return before the
        // store, the local friend state and the toast are checked.
        idle();
        assertEquals(0, server.table("friends").length());
        assertFalse(service.getCurrentUser().isFriend(LINA));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openCommentTargets() throws Exception {
        CommentPraiseSpreadListActivity a = open(CommentPraiseSpreadListActivity.class, new Intent());
        ListView list = a.getListView();
        // Rows come out newest first: notice 1 (createTime 2000), then notice 2 (1000).
        assertEquals("李娜 评论了你|王强 评论了你|", rows(list));
        list.performItemClick(null, 0, 0);
        // Row 0 starts the trend detail at once, carrying the notice's typeId 31 as extra_Id.
        Intent trend = shadowOf(a).getNextStartedActivity();
        assertEquals(TrendCommentDetailActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals(31, trend.getIntExtra("extra_Id", 0));
        // Row 1 needs a server round trip, so idle runs before its intent exists. Its typeId 7 is
        // a comment id, and the extra carries that comment's meetingId 12, not 7.
        list.performItemClick(null, 1, 1);
        idle();
        Intent meeting = shadowOf(a).getNextStartedActivity();
        assertEquals(MeetingProfileActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(12, meeting.getIntExtra("extra_meetingId", 0));
    }

    @Test
    public void sendAndCheckSmsCode() throws Exception {
        // With no number of its own, the user's phone-exchange tap in the chat leads to the phone
        // editor instead of sending a number.
        service.getCurrentUser().mobilePhone = "";
        UserProfileActivity lina = linaProfile();
        // The editor is reached as a user reaches it: LINA's profile, then its right navigation
        // button into her chat, then the phone-exchange cell.
        MessageListActivity chat = tap(lina, lina.getNavigationBarHelper().rightButton, MessageListActivity.class);
        MeEditorMyPhoneActivity editor = tap(chat, chat.findViewById(R.id.txt_phone_exchange), MeEditorMyPhoneActivity.class);
        EditText number = (EditText) editor.findViewById(R.id.input);
        // The send button and the code field are found by position beside the number input, as
        // children 2 and 3 of its parent.
        Button send = (Button) ((ViewGroup) number.getParent()).getChildAt(2);
        EditText code = (EditText) ((ViewGroup) number.getParent()).getChildAt(3);
        number.setText("13912345678");
        send.performClick();
        idle();
        assertFalse(send.isEnabled());
        // The issued code is looked up by phone in the server's table, so the test knows the real
        // code without reading the UI.
        JSONObject sent = server.find("validateCodes", "phone", "13912345678");
        assertEquals(2, sent.getInt("type"));
        // Picks a code sure to differ from the issued one: if the issued code is 000000 the test
        // types 111111, otherwise it types 000000.
        code.setText("000000".equals(sent.getString("code")) ? "111111" : "000000");
        editor.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the local phone number empty.
        assertEquals("", service.getCurrentUser().mobilePhone);
        // With the issued code the number is stored on the server and sent as text to LINA (IM
        // user 10002), because the editor was opened from her chat.
        code.setText(sent.getString("code"));
        editor.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("13912345678", server.find("users", "uid", ME).getString("mobilePhone"));
        assertEquals("我的手机号码：13912345678", ((TextContent) JMessageClient.getSingleConversation("10002").getLatestMessage()
                .getContent()).getText());
        // The test expects 13900000000 to be bound to another account, so asking for a code for it
        // ends in a refusal toast.
        number.setText("13900000000");
        send.performClick();
        idle();
        assertEquals("该手机号已被其他账号绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importWeiboProfile() throws Exception {
        // Summary and avatar start empty so that the import's effects can be seen. The temporary
        // file gives avatar_hd a real local file to read.
        service.getCurrentUser().summary = "";
        service.getCurrentUser().avatar = "";
        File picture = File.createTempFile("weibo", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // A group topic shared to Weibo: Weibo is asked to sign in first; a cancelled sign-in imports and shares nothing.
        server.store.put("topicGroups", new JSONArray().put(new JSONObject().put("id", 3).put("name", "棉纱群").put("ownerUid", LINA)
                .put("memberUids", new JSONArray().put(LINA).put(ME))));
        server.store.put("groupTopics", new JSONArray().put(new JSONObject().put("id", 11).put("groupId", 3).put("uid", LINA)
                .put("uName", "李娜").put("subject", "求购棉纱")));
        // Topic 11 belongs to group 3, whose members include ME.
        GroupTopicDetailAndCommentListActivity topic = open(GroupTopicDetailAndCommentListActivity.class,
                new Intent().putExtra("extra_groupTopicId", 11));
        topic.findViewById(R.id.new_share_button).performClick();
        ViewGroup shareItems = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The share dialog's content holds a row of items, and its first item is taken as the
        // Weibo entry.
        View weibo = ((ViewGroup) shareItems.getChildAt(0)).getChildAt(0);
        weibo.performClick();
        // The first tap asks the Weibo package to sign in before anything is shared.
        Intent signIn = started(topic);
        assertEquals("com.sina.weibo", signIn.getComponent().getPackageName());
        // A cancelled sign-in must start nothing further and must leave the summary empty.
        shadowOf(topic).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(started(topic));
        assertEquals("", service.getCurrentUser().summary);
        weibo.performClick();
        // A successful sign-in returns a token, a description and an avatar path. The test expects
        // them to become the server's summary and an avatar stored under /avatar/10001, which is
        // ME's uid.
        shadowOf(topic).receiveResult(started(topic), Activity.RESULT_OK, new Intent().putExtra("access_token", "weibo-token")
                .putExtra("description", "做面料二十年").putExtra("avatar_hd", picture.getPath()));
        idle();
        JSONObject me = server.find("users", "uid", ME);
        assertEquals("做面料二十年", me.getString("summary"));
        assertTrue(me.getString("avatar").contains("/avatar/10001"));
        assertEquals(me.getString("avatar"), service.getCurrentUser().avatar);
        // Once the import is done, sharing continues through a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, started(topic).getAction());

        host();
        final boolean[] done = new boolean[1];
        // The Runnable marks success. A response body that is not JSON must leave it uncalled.
        RequestListener l = listeners.newWeiboProfileListener(new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        l.onComplete("not json");
        idle();
        assertFalse(done[0]);
    }
}
