package com.quadavik;

import com.bellatro.client.android.service.ApiCallback;

import org.json.JSONObject;

/**
 * The reply to a reply sent (Result.replyId): a stored reply is added under its comment and the
 * input goes back to commenting; otherwise the text stays for another try.
 */
class GroupTopicDetailAndCommentListActivity$5$2 extends ApiCallback<JSONObject> {

    final GroupTopicDetailAndCommentListActivity$5 listener;
    final String content;

    GroupTopicDetailAndCommentListActivity$5$2(GroupTopicDetailAndCommentListActivity$5 listener, String content) {
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void onFinish(JSONObject json, RequestInfo info) throws Exception {
        final int id = json.getJSONObject("Result").optInt("replyId");
        final GroupTopicDetailAndCommentListActivity target = listener.target;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id <= 0) {
                    target.getActivityHelper().showToast(R.string.text_publish_failure);
                    return;
                }
                listener.targetReply.replyId = id;
                listener.targetComment.replies.add(listener.targetReply);
                target.topicCommentAdapter.notifyDataSetChanged();
                target.commentInput.setText("");
                target.commentInput.setHint(R.string.hint_a_comment);
                target.commentInput.setTag(R.id.tag_bean, null);
                target.commentInput.setTag(R.id.tag_data, null);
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
