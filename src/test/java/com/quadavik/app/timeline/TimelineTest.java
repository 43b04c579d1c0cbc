/*
 * Checks timeline rows against a seeded store in which ME and LINA are friends. LINA has a post
 * with one comment, a card-exchange row, a company-verification row and a group card-exchange row;
 * a stranger has one post. Tests reach a list through the home tab or a profile, keep it in the
 * list field, and find rows by text through position, so row order does not matter. Comments go
 * through the latest popup window: input finds its text field, and send types, clicks send and
 * waits. The checks then compare the server's comment and notice rows with the row's bean.
 */
package com.quadavik.app.timeline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapter.TimelineV2Adapter;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.quadavik.TimelineTestCase;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.VisitingCardListActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Comments and replies on a timeline row, event summaries, v2 rows, card exchanges, industry timeline. */
public class TimelineTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // ME is friends only with LINA. Stranger 10009 is not a friend, and that post must never
        // show.
        store.put("friends", a(o("uid", ME, "friendUid", LINA)));
        // opcode picks the row kind: 8 is a post, 1 an exchange with the user in events, 22 a
        // company verification, and 20 a group of card exchanges. Row 4 lists events 2 and 3.
        store.put("timeline", a(o("id", 1, "opcode", 8, "uid", LINA, "uName", "李娜", "industry", "201", "content", "新到一批棉布"),
                o("id", 2, "opcode", 1, "uid", LINA, "uName", "李娜", "company", "苏州布行", "industry", "2002",
                        "events", a(o("uid", 10004, "uName", "赵敏", "company", "示例贸易"))),
                o("id", 3, "opcode", 22, "uid", LINA, "uName", "李娜", "industry", "201", "events", a(o("id", 9, "companyName", "苏州布行"))),
                o("id", 4, "opcode", 20, "uid", LINA, "uName", "李娜", "industry", "201", "events", a(o("id", 2, "uid", 10004), o("id", 3, "uid", 10005))),
                o("id", 5, "opcode", 8, "uid", 10009, "uName", "陌生人", "industry", "2002", "content", "不可见")));
        // Comment 5 is LINA's comment on row 1. It is the one replied to later, so its id becomes
        // the reply's commentId.
        store.put("timelineComments", a(o("id", 5, "targetId", 1, "uid", LINA, "uName", "李娜", "content", "欢迎询价")));
    }

    /**
     * Each test sets this before it calls position.
     */
    ListView list;

    /**
     * Returns the first row whose text contains the given text, or -1. It builds each row view up
     * to the match.
     */
    int position(String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) return i;
        }
        return -1;
    }

    /**
     * The comment box is in the application's latest popup window, not in the activity, so it is
     * found through the application's shadow.
     */
    EditText input() {
        return (EditText) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.input_comment);
    }

    /**
     * Clicks send on the same popup whose field was filled, then lets pending work run so the
     * server reply is applied.
     */
    void send(String text) throws Exception {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        input().setText(text);
        popup.getContentView().findViewById(R.id.button_sent).performClick();
        idle();
    }

    @Test
    public void commentAndReplyOnARow() throws Exception {
        list = ((FriendTimelineListActivity) homeTab(R.id.tab3)).getListView();
        View row = row(list, position("新到一批棉布"));
        assertTrue(texts(row).contains("李娜：欢迎询价"));
        row.findViewById(R.id.button_comment).performClick();
        assertEquals("写评论…", input().getHint().toString());
        // A comment from ME must be stored with targetId 1 and added to the bean after LINA's,
        // making the count 2. A notice must also go to LINA as the row's owner.
        send("价格合适");
        JSONObject c = server.find("timelineComments", "content", "价格合适");
        assertEquals(1, c.getInt("targetId"));
        assertEquals(ME, c.getLong("uid"));
        TimelineAdapterBean bean = (TimelineAdapterBean) list.getAdapter().getItem(position("新到一批棉布"));
        assertEquals(2, bean.getTimelineData().commentCount);
        assertEquals(c.getInt("id"), bean.getTimelineData().comments.get(1).commentId);
        assertEquals(LINA, server.find("trendNotices", "comment", "价格合适").getLong("toUid"));

        row = row(list, position("新到一批棉布"));
        ((android.view.ViewGroup) row.findViewById(R.id.comments_layout)).getChildAt(0).performClick();
        assertEquals("回复李娜", input().getHint().toString());
        send("多少钱一米");
        JSONObject r = server.find("timelineComments", "content", "多少钱一米");
        // The reply keeps the replied comment's id 5 and its author as toUid. The row then shows
        // ME replying to LINA.
        assertEquals(5, r.getInt("commentId"));
        assertEquals(LINA, r.getLong("toUid"));
        assertTrue(texts(row(list, position("新到一批棉布"))).contains("张伟回复李娜：多少钱一米"));
    }

    @Test
    public void emptyRefusedAndFailedComments() throws Exception {
        list = ((FriendTimelineListActivity) homeTab(R.id.tab3)).getListView();
        row(list, position("新到一批棉布")).findViewById(R.id.button_comment).performClick();
        // Text that is only spaces is refused with a toast.
        send("  ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // sendComment now answers with an empty result object. The screen treats it as a failure:
        // the count stays 1 and the typed text stays in the box.
        server.route("sendComment", c -> StubServer.result(new JSONObject()));
        send("第一条");
        TimelineAdapterBean bean = (TimelineAdapterBean) list.getAdapter().getItem(position("新到一批棉布"));
        assertEquals(1, bean.getTimelineData().commentCount);
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertEquals("第一条", input().getText().toString());
        // With the server down the outcome is the same: the count does not change and the text is
        // kept.
        server.stop();
        send("第二条");
        assertEquals(1, bean.getTimelineData().commentCount);
        assertEquals("第二条", input().getText().toString());
    }

    @Test
    public void eventSummariesOfAUser() throws Exception {
        // On LINA's timeline the three event rows read as sentences, and the stranger's post is
        // absent.
        UserProfileActivity lina = linaProfile();
        list = tap(lina, lina.findViewById(R.id.profile_timeline), UserTimelineListActivity.class).getListView();
        assertTrue(position("李娜 苏州布行 与 赵敏 示例贸易 交换了名片") >= 0);
        assertTrue(position("公司苏州布行已通过认证") >= 0);
        assertTrue(position("3位好友交换了名片") >= 0);
        assertEquals(-1, position("不可见"));
    }

    @Test
    public void cardExchangeRowOpensTheExchanges() throws Exception {
        UserTimelineListActivity user = (UserTimelineListActivity) homeTab(R.id.tab3);
        list = user.getListView();
        row(list, position("3位好友交换了名片")).performClick();
        Intent intent = started(user);
        // The list passed on is [2,3,4]: the two event ids of row 4, then the row's own id 4. The
        // title counts three.
        assertEquals("[2,3,4]", intent.getStringExtra("extra_eventIDList"));
        VisitingCardListActivity cards = open(VisitingCardListActivity.class, intent);
        assertEquals("3位好友交换了名片", cards.getNavigationBarHelper().titleText.getText().toString());
        list = cards.getListView();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void industryTimelineShowsMyIndustry() throws Exception {
        FriendTimelineListActivity friends = (FriendTimelineListActivity) homeTab(R.id.tab3);
        // Row 0 of the friends timeline opens the industry timeline. It keeps the row in industry
        // 201 and drops both rows in 2002, the exchange and the stranger's post.
        list = tap(friends, row(friends.getListView(), 0), IndustryTimelineActivity.class).getListView();
        assertTrue(position("新到一批棉布") >= 0);
        assertEquals(-1, position("与 赵敏"));
        assertEquals(-1, position("不可见"));
    }

    @Test
    public void v2RowsForTheGlobalTypes() throws Exception {
        UserTimelineListActivity user = (UserTimelineListActivity) homeTab(R.id.tab3);
        TimelineV2Adapter v2 = (TimelineV2Adapter) user.adapter;
        // The adapter is emptied and given one hand-built opcode-8 bean, so the view-type check
        // depends only on that bean.
        v2.clearItems();
        v2.addItems(Collections.singletonList(new TimelineAdapterBean(user, o("id", 7, "opcode", 8, "uName", "李娜", "content", "v2内容"))));
        // An opcode-8 row maps to view type 45 in the v2 adapter, which has three more view types
        // than the base adapter's VIEW_TYPE_COUNT.
        assertEquals(45, v2.getItemViewType(0));
        assertEquals(TimelineAdapter.VIEW_TYPE_COUNT + 3, v2.getViewTypeCount());
        assertTrue(texts(v2.getView(0, null, user.getListView())).contains("v2内容"));
    }
}
