package com.quadavik;

import com.bellatro.client.android.service.ApiCallback;

import org.json.JSONObject;

/**
 * The reply to a new comment (Result.commentId): a stored comment is shown at the end of the list,
 * the topic's reply count goes up and the input is cleared; otherwise the text stays for another try.
 */
class GroupTopicDetailAndCommentListActivity$5$1 extends ApiCallback<JSONObject> {

    final GroupTopicDetailAndCommentListActivity$5 listener;
    final String content;

    GroupTopicDetailAndCommentListActivity$5$1(GroupTopicDetailAndCommentListActivity$5 listener, String content) {
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void onFinish(JSONObject json, RequestInfo info) throws Exception {
        final int id = json.getJSONObject("Result").optInt("commentId");
        final GroupTopicDetailAndCommentListActivity target = listener.target;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id <= 0) {
                    target.getActivityHelper().showToast(R.string.text_publish_failure);
                    return;
                }
                listener.targetComment.id = id;
                target.topicCommentAdapter.addItems(java.util.Collections.singletonList(listener.targetComment));
                target.topicCommentAdapter.notifyDataSetChanged();
                if (target.topicInfo != null) target.topicInfo.replyCount++;
                target.bindTopicHeader();
                target.commentInput.setText("");
                target.getActivityHelper().hideSoftInput(target.commentInput);
            }
        });
    }

    @Override
    public void onError(Exception e) {
        listener.target.getActivityHelper().handleException(e);
    }

    @Override
    public void onComplete() {
        listener.target.getActivityHelper().dismissProgressDialog();
    }
}
