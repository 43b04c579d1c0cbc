/*
 * Shows a paged list of users who joined one group event, identified by the extra_groupEventId
 * intent extra. loadData prepares the base list and calls getGroupEventMembers with the page from
 * getPage, 20 per page and the event id. The response goes to the base addAdapterBeans, and
 * parseAdapterBeans turns Result.members into user beans. An empty page is reported through
 * notifyLaunchDataCompleted, and errors through notifyLaunchDataFail. Contact change events are
 * passed on to the base class.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.quadavik.event.ContactChangeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 群活动参加人列表
 */
public class GroupEventMemberListActivity extends AbstractUserListActivity {

    /** 是否刷新 */
    private boolean refreshing;
    /** 群活动Id */
    private int     groupEventId;

    /***
     * 解析结果
     * 
     * @param response
     *            JSON对象
     * @return 参加人列表
     * @throws JSONException
     */
    @Override
    public Collection<? extends UserAdapterBean> parseAdapterBeans(JSONObject response) throws JSONException {
        JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        // A missing Result or members key yields an empty collection instead of an exception.
        return UserAdapterBean.fromJSONArray(this, JSONUtils.getJSONArray(result, "members", JSONUtils.EMPTY_JSONARRAY), false);
    } // end parseAdapterBeans

    @Override
    public void loadData(boolean isRefresh) {
        // Stored in a field so the response callback uses the same refresh flag as the request.
        refreshing = isRefresh;

        // 准备请求数据
        prepareForLaunchData(refreshing);

        // 提交加载信息请求
        getAppService().getGroupEventMembers(getPage(refreshing), 20, groupEventId, new ApiCallback() {
            public void handleResponse(JSONObject jsonObject, ServiceCallback.RequestInfo requestInfo) throws Exception {
                // 解析结果
                int size = GroupEventMemberListActivity.this.addAdapterBeans(refreshing, jsonObject);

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

        // Defaults to -1 when the extra is missing, and that value is still sent to
        // getGroupEventMembers.
        groupEventId = getIntent().getIntExtra("extra_groupEventId", -1);

        getNavigationBarHelper().titleView.setText(R.string.text__group_event_member_list_title);
        getNavigationBarHelper().refresh();
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEventMainThread(ContactChangeEvent event) {
        // Passes the event straight to the base class.
        super.onEventMainThread(event);
    }

}
