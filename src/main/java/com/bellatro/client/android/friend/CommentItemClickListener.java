/*
 * Routes a tap on a comment notification row to the screen of whatever was commented on. The row
 * item may be a CommentAdapterBean or a CPSAdapterBean wrapping one; typeOf picks the target and
 * typeId supplies its id. Meeting comments are first fetched through the service behind a progress
 * dialog, and MeetingCommentCallback handles the reply. The other kinds open their activity at
 * once through dialogListeners.startIntent.
 */
package com.bellatro.client.android.friend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;

/**
 * 评论单击事件监听器
 */
class CommentItemClickListener implements AdapterView.OnItemClickListener {
    final DialogListeners dialogListeners;

    CommentItemClickListener(DialogListeners dialogListeners) {
        this.dialogListeners = dialogListeners;
    }

    /**
     * Opens the meeting page with the extra that asks it to go straight to its comments.
     */
    void openMeetingProfile(int meetingId) {
        Intent intent = new Intent(dialogListeners.getActivity(), MeetingProfileActivity.class);
        intent.putExtra("extra_meetingId", meetingId);
        intent.putExtra("extra_isQuickOpenComments", true);
        dialogListeners.startIntent(intent);
    }

    /**
     * Puts both a trend id and an owner uid in the intent; onItemClick passes -1 as the id and the
     * comment's typeId as the uid.
     */
    void openTrendComment(int trendId, long trendUid) {
        Intent intent = new Intent(dialogListeners.getActivity(), TrendCommentDetailActivity.class);
        intent.putExtra("extra_Id", trendId);
        intent.putExtra("extra_UID", trendUid);
        intent.putExtra("extra_isSDRComments", true);
        dialogListeners.startIntent(intent);
    }

    /**
     * Unlike the other openers, this one waits for a reply: the progress dialog stays up until
     * MeetingCommentCallback runs. typeId is narrowed from long to int.
     */
    void openCommentTarget(CommentAdapterBean commentAdapterBean) {
        dialogListeners.showProgress(R.string.text_loading);
        dialogListeners.getService().getMeetingComment((int) commentAdapterBean.typeId, new MeetingCommentCallback(this));
    }

    void openGroupTopic(int groupTopicId) {
        Intent intent = new Intent(dialogListeners.getActivity(), GroupTopicDetailAndCommentListActivity.class);
        intent.putExtra("extra_groupTopicId", groupTopicId);
        intent.putExtra("extra_activity_name", false);
        dialogListeners.startIntent(intent);
    }

    /**
     * Passes only the trend id, with no uid or comments flag, so the detail page opens in its
     * plain mode.
     */
    void openTrendDetail(int trendId) {
        Intent intent = new Intent(dialogListeners.getActivity(), TrendCommentDetailActivity.class);
        intent.putExtra("extra_Id", trendId);
        dialogListeners.startIntent(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommentAdapterBean commentAdapterBean = null;
        Object commentObject = parent.getItemAtPosition(position);
        if (commentObject instanceof CommentAdapterBean) {
            commentAdapterBean = (CommentAdapterBean) commentObject;
        } else if (commentObject instanceof CPSAdapterBean) {
            commentAdapterBean = ((CPSAdapterBean) commentObject).mCommentAdapterBean;
        }
        if (commentAdapterBean != null) {
            // 评论消息点击事件
        	EventTracker.onEvent(dialogListeners.getActivity(), "HP_CommentNotification_CommentDetail_v1635", "首页_评论通知_查看评论的详情");
            // A typeOf other than 0, 2, 3 or 4 logs the event but opens nothing; a row holding
            // neither bean type skips even the event.
            switch (commentAdapterBean.typeOf) {
                case 0:// 参会评论
                    openCommentTarget(commentAdapterBean);
                    break;
                case 2:// 轮博
                    openTrendDetail((int) commentAdapterBean.typeId);
                    break;
                case 3:// 新网聊
                    // 展示新网聊
                    openGroupTopic((int) commentAdapterBean.typeId);
                    break;
                case 4:// 轮播评论
                    openTrendComment(-1, commentAdapterBean.typeId);
                    break;


            }
        }
    }
}
