package com.quadavik;

import static org.junit.Assert.*;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** PPL-12 to PPL-16 and PPL-19: the user lists, each from the server's rows. */
public class PeopleListsTest extends PeopleTestCase {

    @Test
    public void groupEventParticipants() throws Exception {
        GroupEventMemberListActivity a = open(GroupEventMemberListActivity.class, new Intent().putExtra("extra_groupEventId", 9));
        assertEquals("李娜|王强|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.text__group_event_member_list_title), a.getNavigationBarHelper().titleView.getText().toString());
    }

    @Test
    public void companyMembers() throws Exception {
        CompanyMemberListActivity a = open(CompanyMemberListActivity.class, new Intent().putExtra("extra_companyId", 1));
        assertEquals("张伟|赵敏|", names(a.getListAdapter()));
    }

    @Test
    public void justJoinedNewestFirst() throws Exception {
        JoinCastListActivity a = open(JoinCastListActivity.class, new Intent());
        assertEquals("赵敏|钱进|李娜|王强|", names(a.getListAdapter()));
    }

    @Test
    public void mayKnow() throws Exception {
        MayKnowUserListActivity a = open(MayKnowUserListActivity.class, new Intent());
        // Strangers only, those of my industry first; no phone contacts, so the permission is asked for.
        assertEquals("赵敏|钱进|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.contacts_permission_hint),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String page = new JSONObject().put("Result", new JSONObject().put("dataSize", 1).put("param", "{\"offset\":1}")
                .put("data", new JSONArray().put(new JSONObject().put("userInfo", new JSONObject().put("uid", 20001).put("chineseName", "孙丽"))))).toString();
        a = open(MayKnowUserListActivity.class, new Intent().putExtra("extra_firstPageUserListData", page));
        // Shown without a request; the short page is followed at once by the server's page at the passed offset.
        assertEquals("孙丽|钱进|", names(a.getListAdapter()));
    }

    @Test
    public void dailyRecommendedChosenAndAdded() throws Exception {
        DailyRecommendUserListActivity a = open(DailyRecommendUserListActivity.class, new Intent());
        assertEquals("赵敏|钱进|", names(a.getListAdapter()));
        a.getListView().performItemClick(null, 1, 1);
        a.findViewById(R.id.home_list_button).performClick();
        idle();
        assertEquals(ZHAO, server.find("friendRequests", "recsource", "recommend").getLong("toUid"));
        assertEquals(1, server.table("friendRequests").length());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dailyRecommendedNoneChosenOrNoneLeft() throws Exception {
        DailyRecommendUserListActivity a = open(DailyRecommendUserListActivity.class, new Intent());
        a.getListView().performItemClick(null, 0, 0);
        a.getListView().performItemClick(null, 1, 1);
        a.findViewById(R.id.home_list_button).performClick();
        assertEquals(a.getString(R.string.text_product_min_choose_contact), toast());
        server.table("friends").put(friend(ME, ZHAO)).put(friend(ME, QIAN));
        a.refresh();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactsOfAUserAndInCommon() throws Exception {
        UserFriendsListActivity a = open(UserFriendsListActivity.class, new Intent().putExtra("extra_friendUid", LINA));
        assertEquals("张伟|王强|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.text_concats_list), a.getNavigationBarHelper().titleView.getText().toString());
        assertTrue(a.isLastPage());
        a = open(UserFriendsListActivity.class, new Intent().putExtra("extra_friendUid", LINA).putExtra("extra_friends_flag", 1));
        assertEquals("王强|", names(a.getListAdapter()));
        assertEquals(a.getString(R.string.text_profile_common_users), a.getNavigationBarHelper().titleView.getText().toString());
        a = open(UserFriendsListActivity.class, new Intent().putExtra("extra_friendUid", ME));
        assertEquals("我的人脉", a.getNavigationBarHelper().titleView.getText().toString());
        assertEquals("李娜|王强|", names(a.getListAdapter()));
    }
}
