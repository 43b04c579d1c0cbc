/*
 * Tests the group topic screen: its detail, contact panel and group link, comments and replies,
 * praise, share, the refusals, and the path from a message-centre notice to the topic. seed()
 * gives group 3 the current user as a member and group 4 without, with topic 11 in group 3 and
 * topic 12 in group 4. topic() opens the detail screen by id. send() clears the per-user send-time
 * record in the "input_validator" preferences, so that only the sends made within one call chain
 * count toward the rate limit. Each check reads the screen and the server store afterwards.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topic detail (and its entry from the message centre), comment and reply, praise, share. */
public class GroupTopicTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // Group 3 includes ME and group 4 does not. Every membership refusal in refusedActions
        // depends on this split.
        store.put("topicGroups", a(o("id", 3, "name", "棉纱群", "ownerUid", LINA, "memberUids", a(LINA, ME)),
                o("id", 4, "name", "别人的群", "ownerUid", LINA, "memberUids", a(LINA))));
        // Topic 11 carries a phone number, which the contact panel dials, and isJing 1, which
        // shows the ic_marrow mark.
        store.put("groupTopics", a(o("id", 11, "groupId", 3, "uid", LINA, "uName", "李娜", "subject", "求购棉纱", "mobile", "13911112222", "isJing", 1),
                o("id", 12, "groupId", 4, "uid", LINA, "uName", "李娜", "subject", "别人的话题")));
        // Comment 1 is the target of the reply in commentThenReply, and its text appears in the
        // stored reply summary.
        store.put("groupTopicComments", a(o("id", 1, "topicId", 11, "uid", LINA, "uName", "李娜", "content", "欢迎交流")));
    }

    GroupTopicDetailAndCommentListActivity topic(int id) throws Exception {
        return open(GroupTopicDetailAndCommentListActivity.class, new Intent().putExtra("extra_groupTopicId", id).putExtra("extra_activity_name", true));
    }

    /** Sends text; the sending times kept so far are forgotten first (the device clock does not move in a test). */
    void send(GroupTopicDetailAndCommentListActivity t, String text) throws Exception {
        t.getSharedPreferences("input_validator", 0).edit().remove("times_" + ME).commit();
        ((EditText) t.findViewById(R.id.input_comment)).setText(text);
        t.findViewById(R.id.button_sent).performClick();
        idle();
    }

    @Test
    public void detailWithItsGroupAndContact() throws Exception {
        GroupTopicDetailAndCommentListActivity t = topic(11);
        assertEquals("求购棉纱", text(t, R.id.text_subject));
        assertEquals(View.VISIBLE, t.findViewById(R.id.ic_marrow).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.send_user_date_join_btn).getVisibility());
        // Row 0 sits before the comments, so the seeded comment is in row 1.
        assertTrue(texts(row(t.getListView(), 1)).contains("欢迎交流"));
        // The navigation bar's right button opens the topic's group, passing extra_groupId 3.
        t.getNavigationBarHelper().rightTextButton.performClick();
        Intent group = started(t);
        assertEquals(3, group.getIntExtra("extra_groupId", 0));
        GroupMainActivity g = open(GroupMainActivity.class, group);
        assertEquals("求购棉纱", texts(row(g.getListView(), 0)).replace("|", ""));
        t.findViewById(R.id.send_user_date_join_btn).performClick();
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the contact panel records a contactActions row, from ME toward the
        // topic's author, and then dials the topic's mobile.
        shadowOf(panel).clickOnItem(0);
        idle();
        assertEquals(LINA, server.find("contactActions", "uid", ME).getLong("userId"));
        assertEquals("tel:13911112222", started(t).getDataString());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** As a user reaches it: 李娜's comment on my topic shows in the message centre's comments row, which leads to the topic. */
    @Test
    public void commentNoticeOpensTheTopic() throws Exception {
        server.put("groupTopics", o("id", 13, "groupId", 3, "uid", ME, "uName", "张伟", "subject", "出售棉纱"));
        // The comment is posted with LINA's own session, as LINA's app would, so the notice
        // reaches ME on topic 13, which ME owns.
        Harness.call(server, LINA, "addGroupTopicComment", o("topicId", 13, "content", "多少钱一吨"));
        ChatListActivity centre = open(ChatListActivity.class);
        ListView list = centre.getListView();
        // Row indices passed to row() include header views, so the scan starts after the headers
        // and stops at the row whose name is the comment/praise/spread label.
        int comments = list.getHeaderViewsCount();
        while (!centre.getString(R.string.jmessage_chat_comment_praise_spread).equals(text(row(list, comments), R.id.text_name))) comments++;
        // The single comment from LINA shows as one unread item.
        assertEquals("1", text(row(list, comments), R.id.text_unread));
        list.performItemClick(null, comments, comments);
        CommentPraiseSpreadListActivity notices = open(CommentPraiseSpreadListActivity.class, started(centre));
        assertTrue(texts(row(notices.getListView(), 0)).contains("多少钱一吨"));
        notices.getListView().performItemClick(null, 0, 0);
        Intent topic = started(notices);
        assertEquals(13, topic.getIntExtra("extra_groupTopicId", 0));
        assertEquals("出售棉纱", text(open(GroupTopicDetailAndCommentListActivity.class, topic), R.id.text_subject));
    }

    @Test
    public void commentThenReply() throws Exception {
        GroupTopicDetailAndCommentListActivity t = topic(11);
        t.findViewById(R.id.new_talk_button).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.input_edit_layout).getVisibility());
        send(t, "我有现货");
        assertEquals(11, server.find("groupTopicComments", "content", "我有现货").getInt("topicId"));
        // The adapter now holds the seeded comment and the new one, giving 2. The talk count shows
        // 2 and the input is cleared after sending.
        assertEquals(2, t.topicCommentAdapter.getCount());
        assertEquals("2", text(t, R.id.new_talk_num));
        assertEquals("", text(t, R.id.input_comment));
        // Tapping a comment's text_comment turns the next send into a reply to that comment, and
        // the hint names its author.
        row(t.getListView(), 1).findViewById(R.id.text_comment).performClick();
        assertEquals("回复李娜", ((EditText) t.findViewById(R.id.input_comment)).getHint().toString());
        send(t, "请发报价");
        JSONObject r = server.find("groupTopicReplies", "content", "请发报价");
        // The reply is stored against comment 1 with a summary quoting the original comment. It is
        // also shown inside that comment's row as sender：text.
        assertEquals(1, r.getInt("commentId"));
        assertEquals("你的评论：欢迎交流", r.getString("summary"));
        assertTrue(texts(row(t.getListView(), 1)).contains("张伟：请发报价"));
    }

    @Test
    public void talkAfterAClosedReplyPostsAComment() throws Exception {
        GroupTopicDetailAndCommentListActivity t = topic(11);
        row(t.getListView(), 1).findViewById(R.id.text_comment).performClick();
        assertEquals("回复李娜", ((EditText) t.findViewById(R.id.input_comment)).getHint().toString());
        // Tapping row 0 closes the input and drops the reply target, so the next talk posts a new
        // comment and stores no reply.
        row(t.getListView(), 0).performClick();
        assertEquals(View.GONE, t.findViewById(R.id.input_edit_layout).getVisibility());
        t.findViewById(R.id.new_talk_button).performClick();
        send(t, "新的评论");
        assertEquals(11, server.find("groupTopicComments", "content", "新的评论").getInt("topicId"));
        assertNull(server.find("groupTopicReplies", "content", "新的评论"));
    }

    @Test
    public void praiseAndShare() throws Exception {
        GroupTopicDetailAndCommentListActivity t = topic(11);
        t.findViewById(R.id.new_zan_button).performClick();
        idle();
        assertEquals("1", text(t, R.id.new_zan_num));
        // Exactly one praise row for topic 11 is stored after one tap.
        assertEquals(1, server.select("groupTopicPraises", p -> p.optInt("topicId") == 11).size());
        t.findViewById(R.id.new_share_button).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) panel.findViewById(android.R.id.content);
        // The share panel lists six entries. Child 4 of the first row container is the fifth
        // entry, mail, which starts a chooser wrapping a mailto: intent.
        assertEquals("新浪微博|QQ|微信好友|朋友圈|邮件|LinkedIn|", texts(rows));
        ((ViewGroup) rows.getChildAt(0)).getChildAt(4).performClick();
        Intent chooser = started(t);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void refusedActions() throws Exception {
        // ME is not a member of topic 12's group, so talking is refused with a toast and praising
        // stores nothing.
        GroupTopicDetailAndCommentListActivity t = topic(12);
        t.findViewById(R.id.new_talk_button).performClick();
        assertEquals("只有群成员才能进行此操作", ShadowToast.getTextOfLatestToast());
        t.findViewById(R.id.new_zan_button).performClick();
        assertEquals(0, server.select("groupTopicPraises", null).size());
        t = topic(11);
        // Text containing a phone number is refused with a dialog before it is posted.
        send(t, "加我微信13900001111");
        assertEquals("发布的内容不能留联系方式", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        send(t, "一样的话");
        send(t, "一样的话");
        ((EditText) t.findViewById(R.id.input_comment)).setText("太快了");
        t.findViewById(R.id.button_sent).performClick();
        assertEquals("操作太频繁，请稍后再试", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // send() clears the times, so the rate limit passes, but a third identical text is refused
        // as repeated content.
        send(t, "一样的话");
        assertEquals("评论失败，由于您多次评论的内容过于重复", ShadowToast.getTextOfLatestToast());
        // ME is removed from group 3 only in the server's store. The next send is refused with the
        // membership toast and nothing is stored.
        server.store.getJSONArray("topicGroups").getJSONObject(0).put("memberUids", a(LINA));
        send(t, "已经退群");
        assertNull(server.find("groupTopicComments", "content", "已经退群"));
        assertEquals("只有群成员才能进行此操作", ShadowToast.getTextOfLatestToast());
    }
}
