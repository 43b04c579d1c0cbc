/*
 * Covers the headline message list and sharing a news article to a group or to a contact's chat,
 * through the chooser and through its search screen. seed adds three headline rows, two of them
 * for ME. It also adds ME's two friends and one industry with one article whose ids match headline
 * 1. The list, the share path from the home tab and the search therefore all read the same rows.
 * Sent items are checked in the IM service's conversations after the confirm dialog is pressed and
 * idle runs.
 */
package com.bellatro.client.android.jmessage.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;

import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.news.IndustryActivity;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.WebNewsActivity;
import com.quadavik.R;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Headline messages, send a shared item to a group or contact, search groups and contacts. */
public class ChatListsTest extends ChatTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        super.seed(store);
        // Row 3 belongs to LINA and must stay out of ME's list. Only row 1 carries article links:
        // industry 3, site 4 and news 5.
        store.put("sqtNewsMessages", new JSONArray()
                .put(new JSONObject().put("id", 1).put("uid", ME).put("title", "棉价上涨").put("inId", 3).put("webSiteId", 4).put("sid", 5).put("createTime", 1000))
                .put(new JSONObject().put("id", 2).put("uid", ME).put("title", "展会开幕").put("createTime", 2000))
                .put(new JSONObject().put("id", 3).put("uid", LINA).put("title", "别人的").put("createTime", 3000)));
        store.put("friends", new JSONArray().put(new JSONObject().put("uid", ME).put("friendUid", LINA))
                .put(new JSONObject().put("uid", ME).put("friendUid", WANG)));
        // Industry 3, with news 5 on site 4, lets the share path open the same article that
        // headline 1 names.
        store.put("newsIndustries", new JSONArray().put(new JSONObject().put("id", 3).put("name", "纺织")));
        store.put("news", new JSONArray().put(new JSONObject().put("id", 5).put("industryId", 3).put("siteId", 4).put("title", "棉价上涨")));
    }

    @Test
    public void headlines() throws Exception {
        // A nonzero unread count lets the test see that opening the list resets it to 0.
        service.getCurrentUser().mMessageCentre.setSqtNewsUnreadCount(2);
        SqtNewsMessageListActivity a = open(SqtNewsMessageListActivity.class, new Intent());
        ListView list = a.getListView();
        // Newest first: row 2 (createTime 2000) comes before row 1 (1000), and LINA's row 3 is
        // absent.
        assertEquals("展会开幕|棉价上涨|", rows(list));
        assertEquals(0, a.getMessageCentre().getSqtNewsUnreadCount());
        // Position 1 is headline 1, whose sid 5 and inId 3 become the news and industry extras.
        list.performItemClick(null, 1, 1);
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(5, news.getIntExtra("extra_newsId", 0));
        assertEquals(3, news.getIntExtra("extra_industyId", 0));
        // Marking the headline read reaches the server asynchronously, so idle runs before the row
        // is checked.
        idle();
        assertTrue(row("sqtNewsMessages", 1).getBoolean("read"));
    }

    /** The article 棉价上涨 as a user reaches it (home, 行业资讯, 行业新闻, its industry, the article), sent on from its bar. */
    private ChooseMyGroupOrFriendToSendListActivity share() throws Exception {
        // From home tab tab4, row 1 of the timeline opens the industries, item 1 of their grid
        // opens that industry's news, and row 1 of that list opens the article.
        IndustryNewsTimeLineActivity home = (IndustryNewsTimeLineActivity) homeTab(R.id.tab4);
        IndustryActivity industries = tap(home, home.getListView().getAdapter().getView(1, null, home.getListView()), IndustryActivity.class);
        ((GridView) industries.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        NewsActivity news = open(NewsActivity.class, started(industries));
        ((ListView) news.findViewById(R.id.list)).performItemClick(null, 1, 1);
        WebNewsActivity article = open(WebNewsActivity.class, started(news));
        return tap(article, article.getNavigationBarHelper().rightTextButton, ChooseMyGroupOrFriendToSendListActivity.class);
    }

    @Test
    public void shareToGroup() throws Exception {
        ChooseMyGroupOrFriendToSendListActivity a = share();
        ListView list = a.getListView();
        // Groups come first under a header, with the member count in brackets, then contacts under
        // their own header. The header takes position 0, so position 1 is group 1.
        assertEquals("加入的群聊|面料交流群(3)|我的人脉|李娜|王强|", rows(list));
        list.performItemClick(null, 1, 1);
        // The tap only opens a confirmation dialog naming the target; the positive button does the
        // sending.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("面料交流群", ((android.widget.TextView) d.findViewById(R.id.text_name)).getText().toString());
        d.findViewById(R.id.btn_positive).performClick();
        idle();
        // The article arrives in group 1's conversation as custom content carrying its title, and
        // the chooser finishes.
        CustomContent sent = (CustomContent) JMessageClient.getGroupConversation(1).getLatestMessage().getContent();
        assertEquals("棉价上涨", sent.getStringValue("title"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchAndShareToContact() throws Exception {
        ChooseMyGroupOrFriendToSendListActivity choose = share();
        SearchMyGroupOrFriendToSendListActivity a = tap(choose, choose.findViewById(R.id.search_layout), SearchMyGroupOrFriendToSendListActivity.class);
        ((AutoCompleteTextView) a.findViewById(R.id.input)).setText("面料");
        assertEquals("加入的群聊|面料交流群(3)|", rows(a.getListView()));
        ((AutoCompleteTextView) a.findViewById(R.id.input)).setText("wang");
        // The query wang finds contact 王强 and no group.
        assertEquals("我的人脉|王强|", rows(a.getListView()));
        // Position 1 is the first result under the contacts header.
        a.getListView().performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        // The article goes to WANG's one-to-one conversation, which is IM user 10003.
        assertEquals("棉价上涨", ((CustomContent) JMessageClient.getSingleConversation("10003").getLatestMessage().getContent())
                .getStringValue("title"));
    }
}
