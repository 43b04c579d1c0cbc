/*
 * Lists users who asked to join a group, reusing the list machinery of
 * SysNotifyMessageListActivity. loadData requests page getPage(isRefresh) with 20 members per
 * page. memberListener reads Result.members into loadedBeans. It then posts a task that, on
 * refresh, clears the adapter, then appends the beans, reports completion and empties loadedBeans
 * again. An empty adapter shows an empty view with its own message.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 群组申请成员列表
 */
public class GroupApplyMemberListActivity extends SysNotifyMessageListActivity {

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    } 

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // Turns on the empty view, with the text given by the method below.
        return true;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_group_apply_list_empty);
    } 

    @Override
    public void loadData(boolean isRefresh) {
        // Stored in a field because the posted task reads it to decide between replacing and
        // appending.
        refreshing = isRefresh;

        // 准备数据请求
        prepareForLaunchData(refreshing);
        // 通过接口异步获取申请成员数据
        getAppService().getGroupApplyMembers(getPage(isRefresh), 20, memberListener);
    }

    /** 申请成员列表 */
    final ServiceCallback<JSONObject> memberListener = new ApiCallback() {

        public void handleResponse(JSONObject jsonObject, ServiceCallback.RequestInfo info) throws Exception {
            final JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray array = JSONUtils.getJSONArray(result, "members", JSONUtils.EMPTY_JSONARRAY);

            // loadedBeans is cleared before filling, so it holds only this response's members.
            loadedBeans.clear();
            loadedBeans.addAll(ApplyGroupMemberAdapterBean.fromJSONArray(getMainActivity(), array));

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 在刷新时清空适配器的全部数据
                    if (refreshing) {
                        adapter.clearAll();
                    }

                    adapter.appendAll(loadedBeans);
                    adapter.notifyDataSetChanged();
                    // An empty response is reported as an empty page.
                    notifyLaunchDataCompleted(refreshing, loadedBeans.isEmpty());

                    // Cleared after the beans are appended, so the next response starts from an
                    // empty list.
                    loadedBeans.clear();
                }
            });
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.RequestInfo info) throws Exception {
            handleResponse((JSONObject) result, info);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the title changes here; the rest of the screen setup is done by the base onCreate.
        getNavigationBarHelper().titleView.setText(R.string.text_member_apply_group);
    }
}
