/*
 * Tests publishing a daily dynamic, the comment and praise notice lists, the industry new-contacts
 * list and the recommended-users screen, each against rows seeded into or read back from the test
 * server. seed() adds two users in the same city with different industry codes, plus three notices
 * for the current user: two comments and one praise. publish() types text and presses the
 * navigation bar's send action. The tests check both the server rows and the screens, including
 * the refusal, failure and server-down paths.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import com.quadavik.app.timeline.FriendTimelineListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Publish a daily dynamic, comment and praise notices ( comment rows with replies), new contacts, recommended users. */
public class DynamicsAndNoticesTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // User 10004 has industry code 201 and user 10005 has code 1101. The industry list test
        // relies on this difference.
        store.getJSONArray("users").put(o("uid", 10004, "chineseName", "赵敏", "personIUCode", "201", "city", "杭州", "regTime", 5))
                .put(o("uid", 10005, "chineseName", "钱进", "personIUCode", "1101", "city", "杭州", "regTime", 6));
        // Notices of type 0 are shown in the comments list and type 1 in the praise list. The
        // typeOf 3 notice leads to group topic 5, and the typeOf 2 notice with typeId 1 takes a
        // reply that is stored with targetId 1.
        store.put("trendNotices", a(o("toUid", ME, "type", 0, "uid", 10004, "uName", "赵敏", "comment", "同问", "typeOf", 3, "typeId", 5),
                o("toUid", ME, "type", 0, "uid", LINA, "uName", "李娜", "comment", "很好的面料", "typeOf", 2, "typeId", 1,
                "replies", a(o("uid", ME, "uName", "张伟", "comment", "谢谢"))), o("toUid", ME, "type", 1, "uid", 10004, "uName", "赵敏", "comment", "赞了你")));
    }

    void publish(PublishDailyDynamicActivity p, String text) throws Exception {
        ((EditText) p.findViewById(R.id.text)).setText(text);
        p.getNavigationBarHelper().rightText.performClick();
        idle();
    }

    @Test
    public void publishTextAndPicture() throws Exception {
        FriendTimelineListActivity friends = (FriendTimelineListActivity) homeTab(R.id.tab3);
        PublishDailyDynamicActivity p = tap(friends, friends.getNavigationBarHelper().rightTextButton, PublishDailyDynamicActivity.class);
        publish(p, "今天到货一批棉布");
        JSONObject row = server.find("timeline", "content", "今天到货一批棉布");
        assertEquals(ME, row.getLong("uid"));
        // The stored time has the form yyyy-MM-dd HH:mm, with minutes and no seconds.
        assertTrue(row.getString("time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // Publishing a text also sets the current user's signature to that text.
        assertEquals("今天到货一批棉布", service.getCurrentUser().signature);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());

        p = open(PublishDailyDynamicActivity.class);
        File f = new File(p.getCacheDir(), "cloth.jpg");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Request code 202 with a gallery_list of one path is fed in directly, as if the picture
        // picker had returned that file.
        p.onActivityResult(202, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", new ArrayList<String>(Collections.singletonList(f.getPath()))));
        // Adding the picture can take several looper rounds. The loop idles at most 20 times,
        // until the grid holds 2 entries after the one picture.
        for (int i = 0; i < 20 && ((GridView) p.findViewById(R.id.gridview)).getAdapter().getCount() < 2; i++) idle();
        assertEquals(2, ((GridView) p.findViewById(R.id.gridview)).getAdapter().getCount());
        // Empty text with a picture is accepted, and the server stores the row with the content
        // "分享了图片" and one image.
        publish(p, "");
        row = server.find("timeline", "content", "分享了图片");
        assertEquals(1, row.getJSONArray("images").length());
    }

    @Test
    public void emptyAndRefusedDynamics() throws Exception {
        PublishDailyDynamicActivity p = open(PublishDailyDynamicActivity.class);
        // Text made only of a space is refused with a toast before anything is sent.
        publish(p, " ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // From here on publishDailyDynamic answers back 0, which the screen reports as a failure
        // toast while staying open.
        server.route("publishDailyDynamic", c -> StubServer.result(new JSONObject().put("back", 0)));
        publish(p, "发不出去");
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }

    @Test
    public void commentAndPraiseNotices() throws Exception {
        FriendTimelineListActivity friends = (FriendTimelineListActivity) homeTab(R.id.tab3);
        // Row 1 of the friends timeline opens the notice screen, whose tabs host child activities
        // through its LocalActivityManager.
        TrendCommentNoticeActivity n = tap(friends, row(friends.getListView(), 1), TrendCommentNoticeActivity.class);
        assertEquals("评论通知", n.getNavigationBarHelper().titleView.getText().toString());
        ListView comments = ((CommentListActivity) n.getLocalActivityManager().getCurrentActivity()).getListView();
        android.view.View notice = row(comments, 0);
        // texts() joins the row's TextViews with "|". The row shows the comment, then the current
        // user's reply under it.
        assertEquals("李娜|：|很好的面料|回复|张伟|回复：|谢谢|回复|", texts(notice));
        // Replying here posts to the notice's target, typeId 1, and the server also adds a notice
        // addressed to LINA.
        notice.findViewById(R.id.button_comment).performClick();
        android.app.AlertDialog reply = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        com.quadavik.app.product.ProductTests.find(reply.getWindow().getDecorView(), EditText.class).setText("欢迎来看样");
        reply.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject stored = server.find("timelineComments", "content", "欢迎来看样");
        assertEquals(1, stored.getLong("targetId"));
        assertEquals(LINA, server.find("trendNotices", "comment", "欢迎来看样").getLong("toUid"));
        // For the typeOf 3 notice the comment button opens group topic 5 instead of a reply
        // dialog.
        row(comments, 1).findViewById(R.id.button_comment).performClick();
        android.content.Intent topic = shadowOf(n).getNextStartedActivity();
        assertEquals(GroupTopicDetailAndCommentListActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(5, topic.getIntExtra("extra_groupTopicId", 0));
        // tab2 swaps the hosted child to the praise list, which shows only the one type 1 notice.
        n.findViewById(R.id.tab2).performClick();
        idle();
        PraiseListActivity praises = (PraiseListActivity) n.getLocalActivityManager().getCurrentActivity();
        assertEquals(1, praises.getListAdapter().getCount());
        assertTrue(texts(row(praises.getListView(), 0)).startsWith("赵敏|"));
    }

    @Test
    public void newContactsOfAnIndustry() throws Exception {
        // The list JSON passed in extra_iu_new_cotacts_list is shown before any request is made,
        // so its single user appears first.
        String preloaded = o("Result", o("userArray", a(o("uid", 10005, "chineseName", "钱进")))).toString();
        IndustryNewContactsListActivity c = open(IndustryNewContactsListActivity.class, new Intent().putExtra("extra_person_industry", "201")
                .putExtra("extra_person_city", "杭州").putExtra("extra_iu_new_cotacts_list", preloaded));
        assertEquals("行业新人脉", c.getNavigationBarHelper().titleView.getText().toString());
        assertTrue(texts(row(c.getListView(), 0)).contains("钱进"));
        // Refreshing asks the server for industry 201 in 杭州. That matches user 10004 only, since
        // 10005 has code 1101, so the preloaded row is replaced.
        c.refresh();
        idle();
        assertEquals(1, c.getListAdapter().getCount());
        assertTrue(texts(row(c.getListView(), 0)).contains("赵敏"));
        // With the server stopped the refresh fails, and the list keeps its one row instead of
        // clearing it.
        server.stop();
        c.refresh();
        idle();
        assertEquals(1, c.getListAdapter().getCount());
    }

    @Test
    public void recommendedUsersThenHome() throws Exception {
        IndustryRecommendHomeListActivity r = open(IndustryRecommendHomeListActivity.class);
        // The screen publishes itself in the static currentInstance once it is created.
        assertSame(r, IndustryRecommendHomeListActivity.currentInstance);
        // The list may show one or two rows, so the texts of both are joined before checking which
        // users appear.
        String rows = texts(row(r.getListView(), 0)) + (r.getListAdapter().getCount() > 1 ? texts(row(r.getListView(), 1)) : "");
        assertTrue(rows, rows.contains("李娜") && rows.contains("赵敏") && !rows.contains("钱进"));
        r.findViewById(R.id.home_list_button).performClick();
        Intent home = started(r);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home button returns to MainActivity with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
