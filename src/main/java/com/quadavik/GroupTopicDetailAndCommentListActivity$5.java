package com.quadavik;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.util.DateFormatUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.util.InputValidator;

/**
* 发送按钮：点击事件监听
*/
class GroupTopicDetailAndCommentListActivity$5 implements View.OnClickListener {
    /**
     * These hold the comment and reply being answered. They are kept across the request so the
     * callbacks can use them.
     */
    GroupTopicCommentAdapterBean targetComment;
    GroupTopicCommentAdapterBean.CommentReply targetReply;
    final GroupTopicDetailAndCommentListActivity target;

    GroupTopicDetailAndCommentListActivity$5(GroupTopicDetailAndCommentListActivity target){
        this.target = target;
    }

    void sendComment(final String commentContent) {
        // The local comment bean is built from the current user before the request is sent.
        targetComment = GroupTopicCommentAdapterBean.create(target.getCurrentUser(), commentContent);
        target.getActivityHelper().showProgressDialog(R.string.text_sending_group_topic_comment);
        target.getAppService().addGroupTopicComment(target.topicId, commentContent,
                new GroupTopicDetailAndCommentListActivity$5$1(this, commentContent));
    }

    void sendReply(final String replyContent) {
        target.getActivityHelper().showProgressDialog(R.string.text_sending_group_topic_comment_reply);
        GroupTopicCommentAdapterBean.CommentReply reply = new GroupTopicCommentAdapterBean.CommentReply();
        reply.content = replyContent;
        reply.replyId = -1;
        reply.showCreateTimeText = DateFormatUtils.formatShowTime(System.currentTimeMillis());
        reply.commentId = targetComment.id;
        reply.uid = target.getCurrentUser().uid;
        reply.uName = target.getCurrentUser().chineseName;
        reply.vAuth = target.getCurrentUser().vAuth;

        // The summary quotes the text being answered: the comment when replying to a comment,
        // otherwise the earlier reply.
        String summary = null;
        if (targetReply == null) {
            summary = "你的评论：" + targetComment.content;
        } else {
            summary = "你的回复：" + targetReply.content;
        }
        // The recipient is the comment author unless a reply is targeted, and it becomes 0 when
        // that person is the current user.
        long replyUid = targetReply == null ? targetComment.uid : targetReply.uid;
        // 调用后台接口时，避免把自己uid传给目标uid
        if (replyUid == target.getCurrentUser().uid) {
            replyUid = 0;
        }
        // targetReply is overwritten only after the summary and recipient have been read from the
        // old target, so this line must stay after them.
        targetReply = reply;

        target.getActivityHelper().hideSoftInput(target.commentInput);
        target.getAppService().replyGroupTopicComment(reply.commentId, 0, summary, replyContent, replyUid,
                new GroupTopicDetailAndCommentListActivity$5$2(this, replyContent));
    }

    @Override
    public void onClick(View v) {
        String content = target.commentInput.getText().toString().trim();
        // Whitespace is trimmed first, so blank input sends nothing. Checks run in order: repeated
        // content, then contact details, then posting frequency.
        if (StringUtils.isNotEmpty(content)) {
            if (InputValidator.isRepeatedContent(target, target.getCurrentUser(), content)) {
                Toast.makeText(target, "评论失败，由于您多次评论的内容过于重复", Toast.LENGTH_SHORT).show();
            } else if (InputValidator.containsContactInfo(content)) {
                // 判断输入内容是否含有联系方式
                new AlertDialog.Builder(target)
                        .setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_my_sdr)
                        .setPositiveButton(R.string.text_ok, DialogListeners.OK_LISTENER).show();
            } else {
                int ret = InputValidator.FrequencyChecker.check(
                        target.getMainActivity(), target.getCurrentUser(), content);
                // 操作过于频繁
                if (ret == 1 || ret == 2) {
                    new AlertDialog.Builder(target)
                            .setMessage(R.string.tips_you_action_is_busy)
                            .setPositiveButton(R.string.text_ok, DialogListeners.OK_LISTENER)
                            .show();
                } else if (ret == 0) {
                    GroupTopicCommentAdapterBean comment = (GroupTopicCommentAdapterBean) target.commentInput.getTag(R.id.tag_bean);
                    GroupTopicCommentAdapterBean.CommentReply reply = (GroupTopicCommentAdapterBean.CommentReply) target.commentInput.getTag(R.id.tag_data);
                    EventTracker.onEvent(target.getMainActivity(), "SC_GroupDynamic_Comment_v1635", "搜人脉_群动态_评论了群动态");
                    // The tags set by the reply listener decide the action: both null posts a new
                    // comment, anything else replies.
                    if (comment == null && reply == null) {
                        // 发表评论
                        sendComment(content);
                    } else {
                        targetComment = comment;
                        targetReply = reply;
                        // 回复评论
                        sendReply(content);
                    }
                }
            }
        }
    }
}
