/*
 * Lists the current user's favorite meetings, with a filter button and a disk cache. loadData
 * either requests a page right away or, on a refresh while the list is empty, first shows cached
 * meetings parsed on a background thread and then requests from the network. Both paths share
 * responseCallback, which adds the results, reports completion and, after a successful refresh,
 * saves the raw response under the same cache key that loadFromCache reads. The isRefreshing field
 * is shared by loadData and the callback, so it reflects the latest call.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏界面
 */
public class MyFavoriteMeetingListActivity extends AbstractMeetingListActivity {

    protected String filterType;
    private boolean isRefreshing;
    /** 本地缓存我的收藏 */
    private final List<MeetingAdapterBean> cachedMeetings = new ArrayList<MeetingAdapterBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        filterType = getIntent().getStringExtra("extra_Type");
        // A missing or empty extra falls back to "all", which is sent as the filter on every
        // request.
        if (StringUtils.isEmpty(filterType)) {
            filterType = "all";
        }
        getNavigationBarHelper().titleView.setText(R.string.text_my_activity);
        getNavigationBarHelper().setupDefaultButtons();
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButtonImage.setImageResource(R.drawable.nav_control_meeting_filter);
        getNavigationBarHelper().rightButtonImage.setOnClickListener(getFilterClickListener());
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Collection<? extends MeetingAdapterBean> parseMeetings(
            JSONObject response) throws JSONException {
        final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        // A missing "myFavoriteList" key gives an empty array rather than null, so both network
        // and cached responses parse the same way.
        return MeetingAdapterBean.fromJSONArray(JSONUtils.getJSONArray(result, "myFavoriteList", JSONUtils.EMPTY_JSONARRAY));
    }

    @Override
    public void loadData(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;

        prepareForLaunchData(isRefreshing);

        // 如果是刷新且列表为空，先从本地加载缓存数据
        if (!isRefreshing || !this.meetingAdapter.isEmpty()) {
            getAppService().getMyFavoriteMeetingList(getPage(isRefreshing), filterType, responseCallback);
        } else {
            // This branch runs only on a refresh with an empty adapter, so the isRefreshing check
            // inside loadFromCache always passes here, and the network request is made after the
            // cache is shown.
            loadFromCache();
        }
    }

    /**
     * 从本地加载上次的缓存
     */
    private void loadFromCache() {
        if (isRefreshing) {
            // Reading and parsing the cache file runs off the UI thread, and the adapter is
            // touched only inside the runOnUiThread block below.
            getAppService().runOnBackstageThread(new Runnable() {
                @Override
                public void run() {
                    cachedMeetings.clear();

                    // 处理本地缓存文件
                    final JSONObject cachedOjson = getFileDiskCacheHelper().loadCache(".myFavoriteMeetingList");
                    if (JSONUtils.isNotEmpty(cachedOjson)) {
                        try {
                            // If parsing fails, the error is only logged and cachedMeetings stays
                            // empty, but the UI step and the network request still run.
                            cachedMeetings.addAll(parseMeetings(cachedOjson));
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Clearing before adding replaces the whole list with the cached
                            // items.
                            meetingAdapter.clearItems();
                            meetingAdapter.addItems(cachedMeetings);
                            meetingAdapter.notifyDataSetChanged();
                            cachedMeetings.clear();

                            // 要重新刷新一下
                            getAppService().getMyFavoriteMeetingList(getPage(isRefreshing), filterType, responseCallback);
                        }
                    });
                }
            });
        }
    }

    private ServiceCallback<JSONObject> responseCallback = new ApiCallback<JSONObject>() {

        @Override
        public void onFinish(JSONObject response, ServiceCallback.RequestInfo info) throws Exception {
            // The completion flag is true only when addMeetingsFromResponse returns 0.
            int newPage = addMeetingsFromResponse(isRefreshing, response);
            notifyLaunchDataCompleted(isRefreshing, newPage == 0);

            // 成功取数据后，保存到本地
            if (isRefreshing && info.isSuccess) {
                getFileDiskCacheHelper().saveCache(".myFavoriteMeetingList", info.responseData);
            }
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }
    };
}
