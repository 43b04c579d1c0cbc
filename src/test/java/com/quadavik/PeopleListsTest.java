/*
 * Covers the people list screens against the PeopleTestCase store, reached through a contacts-tab
 * header cell, a chat screen, or a contact's profile. Each check compares the names() string of a
 * list's adapter, in which row order matters. Some tests change server tables, then refresh or
 * press a button, and check the server rows written or whether the screen finishes.
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.content.Intent;

import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user lists, each from the server's rows. */
public class PeopleListsTest extends PeopleTestCase {

    @Test
    public void groupEventParticipants() throws Exception {
        // Adds group activity 9; the member list it opens shows the members of seeded group event
        // 9, 李娜 and 王强.
        server.store.put("groupActivities", new JSONArray().put(new JSONObject().put("id", 9).put("groupId", 1).put("title", "面料展")
                .put("longTitle", "春季面料展").put("status", 1)));
        HotGroupsListActivity groups = contactsCell(R.id.cell_hot_groups, HotGroupsListActivity.class);
        // Row 1 of the hot groups list starts a chat screen, which is opened from the captured
        // intent.
        groups.getListView().performItemClick(null, 1, 1);
        MessageListActivity chat = open(MessageListActivity.class, started(groups));
        GroupEventMemberListActivity a = tap(chat, chat.findViewById(R.id.text_members), GroupEventMemberListActivity.class);
        assertEquals("李娜|王强|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.text__group_event_member_list_title), a.getNavigationBarHelper().titleView.getText().toString());
    }

    @Test
    public void companyMembers() throws Exception {
        MyVisitorListActivity visitors = contactsCell(R.id.cell_view, MyVisitorListActivity.class);
        // Visitor row 0 is 赵敏, whose visit (time 3) is newer than 李娜's (time 2).
        UserProfileActivity zhao = profile(visitors, visitors.getListView(), 0);
        CompanyMemberListActivity a = tap(zhao, zhao.findViewById(R.id.profile_company), CompanyMemberListActivity.class);
        // These are the two seeded users who share companyId 1.
        assertEquals("张伟|赵敏|", names(a.getListAdapter()));
    }

    @Test
    public void justJoinedNewestFirst() throws Exception {
        JoinCastListActivity a = contactsCell(R.id.cell_join_cast, JoinCastListActivity.class);
        // Newest registration first: 赵敏 has regTime 5 and 钱进 has 4, ahead of 李娜 and 王强.
        assertEquals("赵敏|钱进|李娜|王强|", names(a.getListAdapter()));
    }

    @Test
    public void mayKnow() throws Exception {
        MayKnowUserListActivity a = contactsCell(R.id.cell_may_know, MayKnowUserListActivity.class);
        // Strangers only, those of my industry first; no phone contacts, so the permission is asked for.
        assertEquals("赵敏|钱进|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.contacts_permission_hint),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A ready first page: one user, 孙丽 (uid 20001), with dataSize 1 and a request param whose
        // offset is 1.
        String page = new JSONObject().put("Result", new JSONObject().put("dataSize", 1).put("param", "{\"offset\":1}")
                .put("data", new JSONArray().put(new JSONObject().put("userInfo", new JSONObject().put("uid", 20001).put("chineseName", "孙丽"))))).toString();
        a = open(MayKnowUserListActivity.class, new Intent().putExtra("extra_firstPageUserListData", page));
        // Shown without a request; the short page is followed at once by the server's page at the passed offset.
        assertEquals("孙丽|钱进|", names(a.getListAdapter()));
    }

    @Test
    public void dailyRecommendedChosenAndAdded() throws Exception {
        DailyRecommendUserListActivity a = contactsCell(R.id.cell_daily_recommend, DailyRecommendUserListActivity.class);
        assertEquals("赵敏|钱进|", names(a.getListAdapter()));
        // Rows start chosen and a tap clears one, so clearing row 1 (钱进) leaves only 赵敏 to be
        // requested.
        a.getListView().performItemClick(null, 1, 1);
        a.findViewById(R.id.home_list_button).performClick();
        idle();
        // The request is recorded with recsource "recommend" and goes to ZHAO only.
        assertEquals(ZHAO, server.find("friendRequests", "recsource", "recommend").getLong("toUid"));
        assertEquals(1, server.table("friendRequests").length());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dailyRecommendedNoneChosenOrNoneLeft() throws Exception {
        DailyRecommendUserListActivity a = contactsCell(R.id.cell_daily_recommend, DailyRecommendUserListActivity.class);
        // Clearing both rows leaves none chosen, so the button shows the minimum-choice toast
        // instead of sending requests.
        a.getListView().performItemClick(null, 0, 0);
        a.getListView().performItemClick(null, 1, 1);
        a.findViewById(R.id.home_list_button).performClick();
        assertEquals(a.getString(R.string.text_product_min_choose_contact), toast());
        // Once both are already contacts, the refreshed list is empty and the screen closes
        // itself.
        server.table("friends").put(friend(ME, ZHAO)).put(friend(ME, QIAN));
        a.refresh();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactsOfAUserAndInCommon() throws Exception {
        UserProfileActivity lina = linaProfile();
        UserFriendsListActivity a = tap(lina, lina.findViewById(R.id.profile_friends), UserFriendsListActivity.class);
        // 李娜's seeded contacts are 王强 and ME (shown as 张伟), and both fit on one page.
        assertEquals("张伟|王强|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.text_concats_list), a.getNavigationBarHelper().titleView.getText().toString());
        assertTrue(a.isLastPage());
        a = tap(lina, lina.findViewById(R.id.profile_common_friends), UserFriendsListActivity.class);
        // 王强 is the only user whom both ME and 李娜 have as a contact.
        assertEquals("王强|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.text_profile_common_users), a.getNavigationBarHelper().titleView.getText().toString());
        // Passing ME's own uid switches the title to 我的人脉.
        a = open(UserFriendsListActivity.class, new Intent().putExtra("extra_friendUid", ME));
        assertEquals("我的人脉", a.getNavigationBarHelper().titleView.getText().toString());
        assertEquals("李娜|王强|", names(a.getListAdapter()));
    }
}
