package com.quadavik;

import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.pojos.GroupTopicInfo;
import com.bellatro.client.android.service.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of a topic's comments: Result.topic (the topic), Result.comments (this page) and
 * Result.role (my role in the topic's group). A refresh replaces the rows; an empty page is the last.
 */
class GroupTopicDetailAndCommentListActivity$2 extends ApiCallback<JSONObject> {

    final GroupTopicDetailAndCommentListActivity target;

    GroupTopicDetailAndCommentListActivity$2(GroupTopicDetailAndCommentListActivity target) {
        this.target = target;
    }

    @Override
    public void onFinish(JSONObject json, RequestInfo info) throws Exception {
        JSONObject result = json.getJSONObject("Result");
        final GroupTopicInfo topic = new GroupTopicInfo(result.getJSONObject("topic"));
        final List<GroupTopicCommentAdapterBean> comments = new ArrayList<GroupTopicCommentAdapterBean>();
        JSONArray a = result.optJSONArray("comments");
        for (int i = 0; a != null && i < a.length(); i++) comments.add(new GroupTopicCommentAdapterBean(a.getJSONObject(i)));
        target.getGroupInterface().setGroupRole(topic.groupId, result.optInt("role"));
        final boolean refreshing = target.refreshing;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.topicInfo = topic;
                target.groupId = topic.groupId;
                target.topicCommentAdapter.groupId = topic.groupId;
                target.refreshGroupRoles();
                target.bindTopicHeader();
                if (refreshing) target.topicCommentAdapter.clearItems();
                target.topicCommentAdapter.addItems(comments);
                target.topicCommentAdapter.notifyDataSetChanged();
            }
        });
        target.notifyLaunchDataCompleted(true, comments.isEmpty());
    }

    @Override
    public void onError(Exception e) {
        target.notifyLaunchDataFail(e);
    }
}
