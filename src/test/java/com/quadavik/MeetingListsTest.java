/*
 * Seeds a store of 23 meetings with favourites, joins, a check-in and one friendship, then drives
 * the meeting list screens against it. Each test opens a screen with open() or tap() and flattens
 * its rows to text with rows(). It then checks row counts, row order, navigation titles and the
 * intents the screen starts. Later steps in a test can change server.store or stop the server to
 * show what the screens keep between visits.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Filter results, my favourite meetings (Me → 我的活动) and their date filter, a user's meetings (a contact's profile → 活动), hot meetings. */
public class MeetingListsTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        JSONArray meetings = new JSONArray();
        for (int i = 1; i <= 23; i++) {
            // Meeting i is in 杭州 when i is even and 上海 when odd, in industry 7 for ids 1–3 and
            // industry 8 for ids 4–23 (20 meetings), starts i days from now, and is hot only for
            // ids 21–23.
            meetings.put(o("id", i, "title", "展会" + i, "city", i % 2 == 0 ? "杭州" : "上海", "industryId", i <= 3 ? 7 : 8,
                    "startAt", System.currentTimeMillis() + i * 86400000L, "hot", i > 20));
        }
        store.put("meetings", meetings);
        // Only ME's favourites 2 and 5 feed 我的活动; LINA's favourite 7 is what her profile's list
        // shows.
        store.put("meetingFavorites", a(o("uid", ME, "meetingId", 2), o("uid", ME, "meetingId", 5), o("uid", LINA, "meetingId", 7)));
        store.put("meetingJoins", a(o("uid", LINA, "meetingId", 9), o("uid", LINA, "meetingId", 10)));
        // Meeting 21 is the first hot meeting, so the hot list's first row leads to this check-in
        // by LINA.
        store.put("meetingCheckins", a(o("meetingId", 21, "uid", LINA)));
        store.put("friends", a(o("uid", ME, "friendUid", LINA)));
    }

    /**
     * Concatenates texts() of each adapter row from position 0 to getCount() - 1, so order and
     * containment checks can run on one string.
     */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(row(list, i)));
        return sb.toString();
    }

    @Test
    public void filterResultsPageThroughAnIndustry() throws Exception {
        FilterMeetingListActivity a = open(FilterMeetingListActivity.class, new Intent().putExtra("extra_industryId", 8));
        assertEquals("筛选结果", a.getNavigationBarHelper().titleView.getText().toString());
        // Industry 8 holds exactly 20 meetings, ids 4–23, and all of them fill the first page.
        assertEquals(20, a.getListAdapter().getCount());
        // Meeting 3 is in industry 7, so it must be absent here.
        assertFalse(rows(a.getListView()).contains("展会3|"));
        a.loadMore();
        idle();
        // The extra page adds nothing and marks the list as ended, because all 20 rows were
        // already shown.
        assertEquals(20, a.getListAdapter().getCount());
        assertTrue(a.isLastPage());
        a = open(FilterMeetingListActivity.class, new Intent().putExtra("extra_industryId", 7).putExtra("extra_dateType", 1));
        // Industry 7's meetings 1–3 start one to three days ahead, and all three remain under date
        // type 1.
        assertEquals(3, a.getListAdapter().getCount());
    }

    @Test
    public void myFavouritesAreKeptForTheNextVisit() throws Exception {
        Activity me = mainTab(5);
        MyFavoriteMeetingListActivity a = tap(me, me.findViewById(R.id.me_activity), MyFavoriteMeetingListActivity.class);
        assertEquals(2, a.getListAdapter().getCount());
        // The rows are ME's favourites 2 and 5, in that order.
        assertTrue(rows(a.getListView()).matches("展会2\\|.*展会5\\|.*"));
        // Emptying the favourites and stopping the server means the second visit can only show
        // rows kept from the first load.
        server.store.put("meetingFavorites", new JSONArray());
        server.stop();
        a = open(MyFavoriteMeetingListActivity.class);
        assertEquals(2, a.getListAdapter().getCount());
        a.getNavigationBarHelper().rightButtonImage.performClick();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // The dialog's item 1 is the choice that starts the filter screen with date type 1.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent filter = started(a);
        assertEquals(FilterMeetingListActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(1, filter.getIntExtra("extra_dateType", 0));
    }

    @Test
    public void aUsersFavouriteMeetingsInTwoSections() throws Exception {
        UserProfileActivity lina = linaProfile();
        MoreTrendMeetingListActivity a = tap(lina, lina.findViewById(R.id.profile_meetings), MoreTrendMeetingListActivity.class);
        assertEquals("李娜收藏的会议", a.getNavigationBarHelper().titleView.getText().toString());
        // LINA's favourite 7 is listed under the 其他收藏的会议 section.
        assertTrue(rows(a.getListView()).contains("其他收藏的会议|展会7|"));
        // The ids passed in extra_ids (here only meeting 3) form the leading 收藏的会议 section, ahead
        // of her other favourites.
        a = open(MoreTrendMeetingListActivity.class, new Intent().putExtra("extra_uName", "李娜")
                .putExtra("extra_uid", LINA).putExtra("extra_type", 1).putIntegerArrayListExtra("extra_ids", new ArrayList<Integer>(Arrays.asList(3))));
        assertEquals("李娜收藏的会议", a.getNavigationBarHelper().titleView.getText().toString());
        String rows = rows(a.getListView());
        assertTrue(rows, rows.startsWith("收藏的会议|展会3|"));
        assertTrue(rows, rows.contains("其他收藏的会议|展会7|"));
        // Type 2 lists joined meetings, and LINA joined 9 and 10.
        a = open(MoreTrendMeetingListActivity.class, new Intent().putExtra("extra_uid", LINA).putExtra("extra_type", 2));
        assertTrue(rows(a.getListView()).startsWith("其他参加的会议|展会9|"));
    }

    @Test
    public void hotMeetingsOpenTheirCheckIns() throws Exception {
        HotMeetingListActivity a = open(HotMeetingListActivity.class, new Intent().putExtra("extra_quickOpenCheckInUserList", true));
        assertEquals("热门展会", a.getNavigationBarHelper().titleView.getText().toString());
        // Three meetings (21, 22, 23) are flagged hot.
        assertEquals(3, a.getListAdapter().getCount());
        // With extra_quickOpenCheckInUserList set, tapping a row starts the check-in list instead
        // of the meeting profile.
        a.getListView().performItemClick(null, 0, 0);
        Intent checkins = started(a);
        assertEquals(21, checkins.getIntExtra("extra_meetingId", 0));
        MeetingCheckinUserListActivity c = open(MeetingCheckinUserListActivity.class, checkins);
        assertTrue(texts(row(c.getListView(), 0)).contains("李娜"));
        IndustryNewsTimeLineActivity news = (IndustryNewsTimeLineActivity) homeTab(R.id.tab4);
        // Opened from the news tab's row 4, the list lacks the flag, so a row tap leads to
        // MeetingProfileActivity.
        a = tap(news, row(news.getListView(), 4), HotMeetingListActivity.class);
        a.getListView().performItemClick(null, 0, 0);
        assertEquals(MeetingProfileActivity.class.getName(), started(a).getComponent().getClassName());
    }
}
