/*
 * Shows a paged list of meetings matching a country, city, industry and date-type filter passed in
 * the intent. loadData marks the request as refresh or next page, prepares the base list and calls
 * filterMeetings with the page from getPage. The response goes to the base addAdapterBeans.
 * parseAdapterBeans reads meetings from Result.MeetingArray. notifyLaunchDataCompleted is then
 * told whether the page was empty. Errors go to notifyLaunchDataFail. isNeedLoadMore returns true.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * “会展列表”活动类
 */
public class FilterMeetingListActivity extends AbstractMeetingListActivity {

    /** 是否刷新 */
    private boolean refreshing;

    /** 国家Id */
    private int     countryId;
    /** 省份城市Id */
    private int     cityId;
    /** 行业Id */
    private int     industryId;
    /** 日期类型 */
    private int     dateType;

    /***
     * 解析结果
     * 
     * @param response
     *            JSON对象
     * @return 会展列表
     * @throws JSONException
     */
    @Override
    public Collection<? extends MeetingAdapterBean> parseAdapterBeans(JSONObject response) throws JSONException {
        // A missing Result object or MeetingArray becomes an empty object or array, so the method
        // returns an empty collection rather than failing.
        JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        return MeetingAdapterBean.fromJSONArray(JSONUtils.getJSONArray(result, "MeetingArray", JSONUtils.EMPTY_JSONARRAY));
    } // end parseAdapterBeans

    @Override
    public void loadData(boolean isRefresh) {
        // Stored in a field because the response callback reads it later to pick the page and tell
        // whether to replace or append.
        refreshing = isRefresh;

        // 准备请求数据
        prepareForLaunchData(refreshing);

        // 提交加载信息请求
        getAppService().filterMeetings(getPage(refreshing), countryId, cityId, industryId, dateType, new ApiCallback() {
            public void handleResponse(JSONObject jsonObject, ServiceCallback.RequestInfo requestInfo) throws Exception {
                // 解析结果
                int size = FilterMeetingListActivity.this.addAdapterBeans(refreshing, jsonObject);

                // 请求数据完成
                notifyLaunchDataCompleted(refreshing, size == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            } // end onError

            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                handleResponse((JSONObject) result, requestInfo);
            } // end onFinish
        });
    } // end loadData

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // Each filter defaults to 0 when its extra is missing, and all four are passed unchanged
        // to filterMeetings.
        dateType = getIntent().getIntExtra("extra_dateType", 0);
        countryId = getIntent().getIntExtra("extra_countryId", 0);
        cityId = getIntent().getIntExtra("extra_cityId", 0);
        industryId = getIntent().getIntExtra("extra_industryId", 0);

        getNavigationBarHelper().titleView.setText(R.string.text_filter_result);
        // The left button is hidden on this screen.
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);

        getNavigationBarHelper().refresh();

    }

    @Override
    protected boolean isNeedLoadMore() {
        return true;
    }
}
