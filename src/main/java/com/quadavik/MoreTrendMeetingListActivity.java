/*
 * Shows the meetings a given user has favorited or joined, opened from a "more" link with the user
 * name, user id, meeting type and meeting id list passed as intent extras. onCreate reads those
 * extras and builds the title. loadData sends them to the app service, and the callback hands the
 * response to the base class. parseMeetings turns a response into one flat list in which each
 * non-empty array comes after its own section title row. Load-more is turned off, so a single
 * request fills the list.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态更多页面中的展会
 */
public class MoreTrendMeetingListActivity extends AbstractMeetingListActivity {

    private String userName;
    private long userId;
    private int meetingType;
    private ArrayList<Integer> meetingIds;
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        userName = getIntent().getStringExtra("extra_uName");
        // When the extra is missing, the id is -1 and that value is still sent with the request.
        userId = getIntent().getLongExtra("extra_uid", -1L);
        // Only type 1 counts as favorites; any other value, including the -1 default, gets the
        // "joined" titles here and in parseMeetings.
        meetingType = getIntent().getIntExtra("extra_type", -1);
        meetingIds = getIntent().getIntegerArrayListExtra("extra_ids");
        getNavigationBarHelper().titleView.setText(userName + (meetingType == 1 ? getString(R.string.text_favorites_meeting) : getString(R.string.text_join_meeting)));
        getNavigationBarHelper().setupDefaultButtons();

        // 收藏和参加的不用查看过滤条件
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedLoadMore() {
        // 查看更多时不用加载更多了
        return false;
    }

    @Override
    public Collection<? extends MeetingAdapterBean> parseMeetings(
            JSONObject response) throws JSONException {
        final ArrayList<MeetingAdapterBean> meetings = new ArrayList<MeetingAdapterBean>();
        // A missing "Result" gives an empty object, so both array lookups below return their null
        // default instead of throwing.
        JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

        JSONArray jsonArray = JSONUtils.getJSONArray(jsonResult, "damicFavoriteList", null);
        JSONArray jsonArray1 = JSONUtils.getJSONArray(jsonResult, "otherFavoriteList", null);

        // isNotEmpty guards against an absent array, so a response with neither key gives an empty
        // list.
        if (JSONUtils.isNotEmpty(jsonArray)) {
            int jsonArraySize = jsonArray.length();
            // A title row is added only when the array has items; for example, two items in the
            // first array and none in the second give title, item, item.
            if (jsonArraySize > 0) {  // 存在第一种类型的展会
                meetings.add(MeetingAdapterBean.createSectionTitle(meetingType == 1?getString(R.string.text_favorites_meeting):getString(R.string.text_join_meeting)));
            }
            for (int i = 0; i < jsonArraySize; i++) {
                meetings.add(new MeetingAdapterBean(jsonArray.getJSONObject(i)));
            }
        }
        if (JSONUtils.isNotEmpty(jsonArray1)) {
            int jsonArray1Size = jsonArray1.length();
            if (jsonArray1Size > 0) {  // 存在第二种类型的展会
                // The second section's title also follows meetingType: the "other favorites" or
                // "other joined" label.
                meetings.add(MeetingAdapterBean.createSectionTitle(meetingType == 1?getString(R.string.text_favorites_other_meeting):getString(R.string.text_join_other_meeting)));
            }

            for (int i = 0; i < jsonArray1Size; i++) {
                meetings.add(new MeetingAdapterBean(jsonArray1.getJSONObject(i)));
            }

        }

        return meetings;
    }

    @Override
    public void loadData(boolean isRefreshing) {
        // The flag is kept in a field because the callback reads the field when the response
        // arrives, not the argument, so a later loadData call overwrites what an earlier pending
        // callback sees.
        this.isRefreshing = isRefreshing;

        prepareForLaunchData(isRefreshing);

        getAppService().getMoreTrendMeetingList(getPage(isRefreshing), userId, meetingType, meetingIds, new ApiCallback<JSONObject>() {

            @Override
            public void onFinish(JSONObject response, ServiceCallback.RequestInfo info) throws Exception {
                // 处理数据
                addMeetingsFromResponse(MoreTrendMeetingListActivity.this.isRefreshing, response);
                // The second argument is always true here, whatever the response held.
                notifyLaunchDataCompleted(MoreTrendMeetingListActivity.this.isRefreshing, true);
            }

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }
        });
    }

}
