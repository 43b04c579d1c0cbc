/*
 * Shows one group topic as a list header above a paged list of its comments, and lets group
 * members praise it, comment on it, reply to comments or replies, contact the poster and share it.
 * onCreate reads the group and topic ids from the intent, builds the adapter, header and bottom
 * bar, and wires the input row; loadData and requestPage fetch pages whose TopicPageCallback
 * stores the topic, its group and the user's role, then rebinds the header and rows. The comment
 * EditText's two tags hold the comment and reply being answered; SendClickListener reads them to
 * choose between a new comment and a reply, and CommentSentCallback or ReplySentCallback updates
 * the adapter and resets the input. refreshGroupRoles recomputes the adapter's membership flags,
 * which gate the praise, comment and contact actions. On finish the topic and first comment are
 * posted on the default EventBus.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.db.PraiseOrSpreadStore;
import com.quadavik.event.ActivityTargetEvent;
import com.quadavik.event.GroupTopicUpdateEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.GroupTopicCommentAdapter;
import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.helper.ActionReporter;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.pojos.GroupTopicInfo;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.util.DateFormatUtils;
import com.bellatro.client.android.util.ImageLoader2;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.widget.InputPanel;
import com.bellatro.client.android.widget.SharePanelDialog;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子帖子明细
 */
public class GroupTopicDetailAndCommentListActivity extends AbstractListActivity {

    /**
     * 所属圈子ID
     */
    int groupId;
    /**
     * 帖子ID
     */
    int topicId;
    /**
     * 显示圈子入口
     */
    private boolean showGroupEntry;
    /**
     * Filled from GroupConstant in onCreate only when the intent's group id is positive; otherwise
     * it stays null.
     */
    String groupName;
    /**
     * Set alongside groupName under the same positive-id condition; otherwise it keeps the int
     * default of 0.
     */
    int groupIconResId;
    /**
     * 帖子详情实体
     */
    GroupTopicInfo topicInfo;
    /**
     * Inflated once in onCreate and added as a list header; it stays GONE until bindTopicHeader
     * has a topic to show.
     */
    private View headView;
    /**
     * The bottom bar and the input row are swapped by every handler here: when one is VISIBLE the
     * other is set GONE, so exactly one of them shows at a time.
     */
    private View bottomBarView;
    private View inputLayout;
    /**
     * 评论输入框
     */
    EditText commentInput;
    private Button sendButton;
    private View praiseButton;
    View talkButton;
    private View shareButton;
    /**
     * Shows the praise count, or the plain praise label when the count is zero or less.
     */
    private TextView praiseCountView;
    private TextView replyCountView;
    /**
     * Set by loadData and requestPage; TopicPageCallback copies it when a page arrives to decide
     * whether the rows are replaced or appended.
     */
    boolean refreshing;

    /**
     * Built in onCreate with handler, so the panel's actions arrive as messages 0, 1 and 2 in
     * handler.handleMessage.
     */
    private InputPanel inputPanel;

    /**
     * Its isMember and isManager flags start false in onCreate and are recomputed by
     * refreshGroupRoles.
     */
    GroupTopicCommentAdapter topicCommentAdapter;

    /**
     * Given to the adapter, which calls it from comment views; the clicked view carries the
     * comment in tag_bean and, for a reply row, the reply in tag_data.
     */
    private final View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GroupTopicCommentAdapterBean comment = (GroupTopicCommentAdapterBean) v.getTag(R.id.tag_bean);
            GroupTopicCommentAdapterBean.CommentReply reply = (GroupTopicCommentAdapterBean.CommentReply) v.getTag(R.id.tag_data);
            // Three cases: comment and reply set means replying to a reply, comment only means
            // replying to the comment, no comment means a new comment. The tags are copied onto
            // commentInput so SendClickListener can read the target when Send is pressed.
            if (comment != null) {
                // 新增回复
                String hint = null;
                if (reply != null) {
                    // The hint becomes the reply prefix string followed by the name of whoever
                    // wrote the reply being answered.
                    hint = reply.uName;
                    // 回复回复
                    commentInput.setHint(getString(R.string.text_reply) + hint);
                    commentInput.setTag(R.id.tag_bean, comment);
                    commentInput.setTag(R.id.tag_data, reply);
                } else {
                    // With no reply tag the hint names the comment's author and tag_data is
                    // cleared, so a stale reply target from an earlier tap is not reused.
                    hint = comment.uName;
                    // 回复评论
                    commentInput.setHint(getString(R.string.text_reply) + hint);
                    commentInput.setTag(R.id.tag_bean, comment);
                    commentInput.setTag(R.id.tag_data, null);
                }
            } else {
                // 新增评论
                commentInput.setHint(R.string.hint_a_comment);
                commentInput.setTag(R.id.tag_bean, null);
                commentInput.setTag(R.id.tag_data, null);
            }
            // Focus and the keyboard are requested before the visibility check, so the hint and
            // tags are already updated even when this tap ends up closing the row.
            commentInput.requestFocus();
            getActivityHelper().showSoftInput(commentInput);
            // Acts as a toggle: a hidden input row is opened and the bar hidden; if the row is
            // already open, a second tap closes it, hides the keyboard and restores the bar.
            if (inputLayout.getVisibility() == View.GONE) {
                inputPanel.reset();
                inputLayout.setVisibility(View.VISIBLE);
                bottomBarView.setVisibility(View.GONE);
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                // toggleSoftInput flips the keyboard state rather than only showing it;
                // HIDE_NOT_ALWAYS is the flag used for hiding.
                getActivityHelper().getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideSoftInput(commentInput);
                inputLayout.setVisibility(View.GONE);
                bottomBarView.setVisibility(View.VISIBLE);
                inputPanel.reset();
            }
        }
    };

    /**
     * One listener instance per activity; its targetComment and targetReply fields carry the send
     * target from the click to the server callback.
     */
    private final View.OnClickListener sendClickListener = new SendClickListener(this);

    /**
     * Opens the input row in new-comment mode: both tags are cleared, so the next Send creates a
     * top-level comment. Users who are not members only get a toast.
     */
    final View.OnClickListener talkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (topicCommentAdapter.isMember) {
                inputLayout.setVisibility(View.VISIBLE);
                bottomBarView.setVisibility(View.GONE);
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                commentInput.setHint(R.string.hint_a_comment);
                commentInput.setTag(R.id.tag_bean, null);
                commentInput.setTag(R.id.tag_data, null);
                getActivityHelper().getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created lazily on the first share tap and reused afterwards, so its listeners are attached
     * only once.
     */
    private SharePanelDialog shareDialog;
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The order of addItems below fixes the which index seen by the item listener: the
            // first item is 0 and the sixth is 5.
            if (shareDialog == null) {
                final SharePanelDialog.SharePanelItem sinaWeibo = new SharePanelDialog.SharePanelItem(R.drawable.snspanelweibo, R.string.text_sinaweibo);
                final SharePanelDialog.SharePanelItem qzone = new SharePanelDialog.SharePanelItem(R.drawable.snspanelqq, R.string.text_tencent_qq);
                final SharePanelDialog.SharePanelItem wc = new SharePanelDialog.SharePanelItem(R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
                final SharePanelDialog.SharePanelItem pyqWC = new SharePanelDialog.SharePanelItem(R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);
                final SharePanelDialog.SharePanelItem email = new SharePanelDialog.SharePanelItem(R.drawable.snspanelemail, R.string.text_email);
                final SharePanelDialog.SharePanelItem linkedin = new SharePanelDialog.SharePanelItem(R.drawable.snspanellinkedin, R.string.text_linkedin);
                shareDialog = new SharePanelDialog(getMainActivity());
                shareDialog.addItems(sinaWeibo, qzone, wc, pyqWC, email, linkedin);

                shareDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // topicInfo is null until the first page has loaded; share taps before
                        // then do nothing.
                        if (topicInfo == null) {
                            return;
                        }
                        // This local shadows the field and copies it at tap time; the field holds
                        // the topic's own group once TopicPageCallback has run.
                        int groupId = GroupTopicDetailAndCommentListActivity.this.groupId;
                        int topicId = topicInfo.id;
                        final String groupName = GroupConstant.getGroupName(groupId);
                        String content = topicInfo.subject;
                        String postUserName = topicInfo.uName;
                        final long postUserUid = topicInfo.uid;
                        int shareIconId = GroupConstant.getGroupIconDrawableResouce(GroupTopicDetailAndCommentListActivity.this.groupId);
                        switch (which) {
                            // The prepare call receives a Runnable that reads the share bitmap
                            // from the share tools and then posts it, so the bitmap is taken only
                            // after preparation.
                            case 0:
                                // 新浪微博
                                getThirdPartShareTools().prepareSinaWeiboShare(
                                        "grouptopicdetail",
                                        groupName,
                                        content,
                                        postUserName,
                                        postUserUid,
                                        shareIconId,
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                Bitmap bitmap = getThirdPartShareTools().getShareBitmap();
                                                getThirdPartShareTools().shareToSinaWeibo("grouptopicdetail", groupName, bitmap, postUserUid, null);
                                            }
                                        });
                                break;
                            case 1:
                                // QQ
                                getThirdPartShareTools().shareToQQ(
                                        "grouptopicdetail",
                                        groupName,
                                        content,
                                        postUserName,
                                        postUserUid, null);
                                break;
                            // Cases 2 and 3 make the same call and differ only in the last boolean
                            // (true here, false for case 3); when the availability check fails,
                            // nothing happens.
                            case 2:
                                // 分享到手机微信
                                if (getThirdPartShareTools().isWeChatAvailable()) {
                                    getThirdPartShareTools().shareToWeChat(
                                            "grouptopicdetail",
                                            groupName,
                                            content,
                                            postUserName,
                                            groupId,
                                            topicId,
                                            shareIconId,
                                            postUserUid,
                                            true);
                                }
                                break;
                            case 3:
                                // 分享到手机微信朋友圈
                                if (getThirdPartShareTools().isWeChatAvailable()) {
                                    getThirdPartShareTools().shareToWeChat("grouptopicdetail",
                                            groupName, content, postUserName,
                                            groupId, topicId,
                                            shareIconId,
                                            postUserUid, false);
                                }
                                break;
                            case 4:
                                getThirdPartShareTools().shareToEmail("grouptopicdetail",
                                        groupName, content, postUserName, postUserUid);
                                break;
                            case 5:
                                // Unlike the other items, this one passes only the topic's
                                // subject, poster name and uid, with no group name or icon.
                                if (getThirdPartShareTools().isLinkedInAvailable()) {
                                    getThirdPartShareTools().shareToLinkedIn("grouptopicdetail",
                                            topicInfo.subject,
                                            topicInfo.uName, topicInfo.uid);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Cancelling the dialog collapses the input row and restores the bottom bar, as a
                // scroll does.
                shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        commentInput.setFocusable(false);
                        commentInput.setFocusableInTouchMode(false);
                        getActivityHelper().hideSoftInput(commentInput);
                        inputLayout.setVisibility(View.GONE);
                        bottomBarView.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Showing the dialog also closes the input row and hides the keyboard, so the two
            // panels never overlap.
            shareDialog.show();
            commentInput.setFocusable(false);
            commentInput.setFocusableInTouchMode(false);
            getActivityHelper().hideSoftInput(commentInput);
            inputLayout.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Stores refresh in the field before the request so TopicPageCallback sees it; pages hold up
     * to 20 comments, and the page number comes from getPage.
     */
    private void requestPage(boolean refresh) {
        refreshing = refresh;
        getAppService().getGroupTopicComments(topicId, getPage(refreshing), 20,
                new TopicPageCallback(this));
    }

    /**
     * Receives InputPanel messages: 0 records a contact action with the poster's uid and opens the
     * dialer, 1 records the same action and opens email, and 2 resets the panel. Other values are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 触发电话操作
                    getAppService().recordContactAction(null, topicInfo.uid, "", -1,
                            -1,
                            null);
                    dialMobile(topicInfo.mobile);
                    break;

                case 1:
                    // 触发邮件的操作
                    getAppService().recordContactAction(null, topicInfo.uid, "", -1,
                            -1,
                            null);
                    sendEmail(topicInfo.email);
                    break;

                case 2:
                    inputPanel.reset();
                    break;
                default:
                    break;
            }
            // Passed on to the base Handler after the switch for every message value.
            super.handleMessage(msg);
        }
    };

    /**
     * 填充帖子内容
     */
    final void bindTopicHeader() {
        if (topicInfo != null) {
            SimpleDraweeView userIcon = (SimpleDraweeView) headView.findViewById(R.id.user_icon);
            ImageView vipIcon = (ImageView) headView.findViewById(R.id.ic_vip);
            ImageView memberVipIcon = (ImageView) headView.findViewById(R.id.ic_member_vip);
            TextView nameView = (TextView) headView.findViewById(R.id.text_name);
            TextView companyView = (TextView) headView.findViewById(R.id.text_company);
            TextView jobView = (TextView) headView.findViewById(R.id.text_job);
            TextView subjectView = (TextView) headView.findViewById(R.id.text_subject);
            TextView timeView = (TextView) headView.findViewById(R.id.text_time);
            ImageView marrowIcon = (ImageView) headView.findViewById(R.id.ic_marrow);
            ImageView topIcon = (ImageView) headView.findViewById(R.id.ic_top);
            View contactButton = headView.findViewById(R.id.send_user_date_join_btn);

            // 不允许用户自己联系自己
            if (topicInfo.uid != getCurrentUser().uid && !StringUtils.isEmpty(topicInfo.mobile, topicInfo.email)) {
                contactButton.setVisibility(View.VISIBLE);
            } else {
                contactButton.setVisibility(View.GONE);
            }

            // Re-registered on every bind. Members open the InputPanel, whose choice then reaches
            // handler; non-members get a toast.
            contactButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.onEvent(getMainActivity(), "ClickDirectContact", "直接联系发帖人按钮点击数");
                    if (topicCommentAdapter.isMember) {
                        inputPanel.show();
                    } else {
                        Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT).show();
                    }
                }

            });

            ImageLoader2.displayImage(userIcon,
                    AvatarUrls.getAvatarUrl(topicInfo.uid, topicInfo.avatar));
            // The uid tag lets the shared userClickListener tell which user's avatar was tapped.
            userIcon.setTag(R.id.tag_user_uid, Long.valueOf(topicInfo.uid));
            userIcon.setOnClickListener(getActivityHelper().userClickListener);

            // vAuth equal to 1 shows the verification badge; a member value above 0 shows the
            // member badge, and the name color follows that level.
            vipIcon.setVisibility(topicInfo.vAuth == 1 ? View.VISIBLE
                    : View.GONE);
            nameView.setText(topicInfo.uName);
            nameView.setTextColor(User.MemberLevel.getNameColor(topicInfo.member, User.MemberLevel.DEFAULT_NAME_COLOR));
            memberVipIcon.setVisibility(topicInfo.member > 0 ? View.VISIBLE : View.GONE);
            companyView.setText(topicInfo.company);
            jobView.setText(topicInfo.job);
            subjectView.setText(topicInfo.subject);
            timeView.setText(topicInfo.mShowCreateTimeText);

            // Example: a praiseCount of 0 shows the praise label, while 3 shows "3"; the reply
            // count follows the same rule.
            if (topicInfo.praiseCount <= 0) {
                praiseCountView.setText(R.string.text_praise);
            } else {
                praiseCountView.setText(String.valueOf(topicInfo.praiseCount));
            }
            if (topicInfo.replyCount <= 0) {
                replyCountView.setText(R.string.text_comment);
            } else {
                replyCountView.setText(String.valueOf(topicInfo.replyCount));
            }

            // 精华帖
            marrowIcon.setVisibility(topicInfo.isJing == 1 ? View.VISIBLE : View.GONE);
            // 置顶帖
            topIcon.setVisibility(topicInfo.isTop == 1 ? View.VISIBLE : View.GONE);

            headView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the poster's mobile is empty. ACTION_DIAL opens the dialer with the number
     * filled in but does not place the call; any exception from startActivity becomes a toast.
     */
    private void dialMobile(String mobile) {
        if (StringUtils.isNotEmpty(topicInfo.mobile)) {
            Uri uri = Uri.parse("tel:" + topicInfo.mobile);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            try {
                getMainActivity().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getMainActivity(),
                        R.string.text_can_not_open_dial, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the stored role for the current groupId, which TopicPageCallback updates before
     * calling this. For example, a MANAGER role makes both flags true, while a plain MEMBER role
     * sets isMember only.
     */
    public void refreshGroupRoles() {
        int role = getGroupInterface().getGroupRole(groupId);

        topicCommentAdapter.isMember
                = GroupRoleType.in( role,
                GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
        topicCommentAdapter.isManager
                = GroupRoleType.in( role,
                GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
    }

    /**
     * 调用系统提供的邮件发送操作
     *
     * @param email 邮箱地址
     */
    void sendEmail(String email) {
        // Builds an ACTION_SEND intent with the given recipient, an empty CC list and a fixed
        // subject; createChooser lets the user pick an app, and a missing handler shows a toast.
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setType("text/html");
        data.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        data.putExtra(android.content.Intent.EXTRA_CC, new String[]{});
        data.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_share_name_card));
        try {
            startActivity(Intent.createChooser(data, getString(R.string.share_to_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getMainActivity(), getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {

        // The event carries the loaded topic (null if no page has arrived) and the adapter's first
        // comment, or null when the list is empty.
        EventBus.getDefault()
                .post(new GroupTopicUpdateEvent(topicInfo, topicCommentAdapter.isEmpty()? null : topicCommentAdapter.getBean(0)));

        super.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData(boolean refresh) {
        // prepareForLaunchData runs before the request so the base class is ready before any
        // TopicPageCallback arrives.
        refreshing = refresh;
        prepareForLaunchData(refreshing);
        requestPage(refreshing);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views already present.
        this.setContentView(R.layout.topic_trend_comment_detail);
        super.onCreate(savedInstanceState);

        mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(GroupTopicDetailAndCommentListActivity.this,
                getWeiboAuth());

        inputPanel = new InputPanel(getMainActivity(), handler);

        bottomBarView = findViewById(R.id.new_group);
        bottomBarView.setVisibility(View.VISIBLE);
        inputLayout = findViewById(R.id.input_edit_layout);
        inputLayout.setVisibility(View.GONE);

        // Both ids default to -1 when the extras are absent; groupId is later replaced by the
        // loaded topic's group.
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        topicId = getIntent().getIntExtra("extra_groupTopicId", -1);
        showGroupEntry = getIntent().getBooleanExtra("extra_activity_name", false);
        if (groupId > 0) {
            groupName = GroupConstant.getGroupName(groupId);
            groupIconResId = GroupConstant.getGroupIconDrawableResouce(groupId);
        }

        commentInput = (EditText) findViewById(R.id.input_comment);
        sendButton = (Button) findViewById(R.id.button_sent);

        // The adapter starts with both flags false, so actions stay refused until onResume calls
        // refreshGroupRoles.
        topicCommentAdapter = new GroupTopicCommentAdapter(this, getListView());
        topicCommentAdapter.userClickListener = getActivityHelper().userClickListener;
        topicCommentAdapter.replyClickListener = replyClickListener;
        topicCommentAdapter.isMember = false;
        topicCommentAdapter.isManager = false;
        topicCommentAdapter.groupId = groupId;
        topicCommentAdapter.topicId = topicId;
        // The header is added before setListAdapter because ListView needs header views added
        // before its adapter is set on older platform versions.
        if (headView == null) {
            headView = getLayoutInflater().inflate(R.layout.group_topic_detail_head_view, null);
            headView.setVisibility(View.GONE);
            getListView().addHeaderView(headView);
        }
        setListAdapter(topicCommentAdapter);
        getListView().setDividerHeight(-2);

        sendButton.setOnClickListener(sendClickListener);
        sendButton.setOnClickListener(sendClickListener);
        this.praiseCountView = (TextView) findViewById(R.id.new_zan_num);
        this.replyCountView = (TextView) findViewById(R.id.new_talk_num);
        // Any scroll state change dismisses the share dialog and collapses the input row back to
        // the bottom bar.
        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideSoftInput(commentInput);
                inputLayout.setVisibility(View.GONE);
                bottomBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Ignored before the topic loads and refused for non-members. The praise request is sent
        // only if the local store has no praise by this user for this topic, and the count is
        // raised at once without waiting for the server: 4 shows as 5 immediately.
        this.praiseButton = findViewById(R.id.new_zan_button);
        this.praiseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (topicInfo == null) {
                    return;
                }
                if (topicCommentAdapter.isMember) {
                    boolean isPraise = PraiseOrSpreadStore.isPraiseOrSpread(
                            getCurrentUser().uid,
                            topicInfo.id,
                            PraiseOrSpreadStore.TYPE_GROUP_TOPIC_PRAISE);
                    if (!isPraise) {
                        getAppService().praiseGroupTopic(topicInfo.id, null);
                        topicInfo.praiseCount++;
                        praiseCountView.setText(String.valueOf(topicInfo.praiseCount));
                    }
                } else {
                    Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.talkButton = findViewById(R.id.new_talk_button);
        this. talkButton.setOnClickListener(talkClickListener);
        this.shareButton = findViewById(R.id.new_share_button);
        this.shareButton.setOnClickListener(shareClickListener);
        // Tapping the topic header closes the input row and the keyboard.
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideSoftInput(commentInput);
                inputLayout.setVisibility(View.GONE);
                bottomBarView.setVisibility(View.VISIBLE);
            }
        });
        getNavigationBarHelper().titleText.setText(R.string.text_group_topic);
        getNavigationBarHelper().showLeftBackButton();
        // The keyboard is hidden before finish, which posts the update event.
        getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivityHelper().hideSoftInput(commentInput);
                finish();
            }
        });

        // With the intent flag set, a right text button opens the topic's group page, but only
        // after the topic has loaded; otherwise the right area is INVISIBLE, which keeps its space
        // in the bar.
        if (showGroupEntry) {
            getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
            getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightTextButton.setText(R.string.text_groups);
            getNavigationBarHelper().rightTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicInfo != null) {
                        Intent intent = new Intent(GroupTopicDetailAndCommentListActivity.this, GroupMainActivity.class);
                        intent.putExtra("extra_groupId", topicInfo.groupId);
                        startActivity(intent);
                    }
                }
            });
        } else {
            getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
        }
        DialogListeners.initEditTexts(new EditText[]{commentInput});

        // topicInfo is still unset at this point of creation, so this report passes the current
        // user's uid.
        ActionReporter.report(getActivityHelper(), "group", "readMessage",
                topicInfo != null ? topicInfo.uid : getCurrentUser().uid,
                "group", null, mHandler);
    }

    /**
     * Called by EventBus on the main thread; it acts only when the event targets this class, and
     * then runs the same share call as the sixth share item.
     */
    public void onEventMainThread(ActivityTargetEvent event) {
        if(event != null && event.targetClass == this.getClass()) {
            getThirdPartShareTools().shareToLinkedIn(
                    "grouptopicdetail", topicInfo.subject,
                    topicInfo.uName, topicInfo.uid);
        }
    }

    /**
     * Roles are recomputed on each resume, so a membership change made on another screen applies
     * when the user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshGroupRoles();
    }

    /**
    * 发送按钮：点击事件监听
    */
    static class SendClickListener implements View.OnClickListener {
        GroupTopicCommentAdapterBean targetComment;
        GroupTopicCommentAdapterBean.CommentReply targetReply;
        final GroupTopicDetailAndCommentListActivity target;

        SendClickListener(GroupTopicDetailAndCommentListActivity target){
            this.target = target;
        }

        /**
         * A local bean for the new comment is built from the current user before the request, so
         * the callback only has to set its server id and append it. The progress dialog shown here
         * is closed in the callback's onComplete.
         */
        void sendComment(final String commentContent) {
            targetComment = GroupTopicCommentAdapterBean.create(target.getCurrentUser(), commentContent);
            target.getActivityHelper().showProgressDialog(R.string.text_sending_group_topic_comment);
            target.getAppService().addGroupTopicComment(target.topicId, commentContent,
                    new CommentSentCallback(this, commentContent));
        }

        /**
         * Builds the new reply locally with replyId -1 until the server assigns one, and takes
         * commentId from the comment being answered.
         */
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

            // The summary quotes the text being answered: the comment's content when replying to a
            // comment, or the reply's content when replying to a reply.
            String summary = null;
            if (targetReply == null) {
                summary = "你的评论：" + targetComment.content;
            } else {
                summary = "你的回复：" + targetReply.content;
            }
            // The target uid is the reply author's uid when answering a reply and the comment
            // author's uid otherwise; answering your own text sends 0 instead.
            long replyUid = targetReply == null ? targetComment.uid : targetReply.uid;
            // 调用后台接口时，避免把自己uid传给目标uid
            if (replyUid == target.getCurrentUser().uid) {
                replyUid = 0;
            }
            // From here targetReply holds the new reply, not the one being answered, so
            // ReplySentCallback sets the id on the right object.
            targetReply = reply;

            target.getActivityHelper().hideSoftInput(target.commentInput);
            target.getAppService().replyGroupTopicComment(reply.commentId, 0, summary, replyContent, replyUid,
                    new ReplySentCallback(this, replyContent));
        }

        @Override
        public void onClick(View v) {
            // The text is trimmed, so input that is empty or only whitespace does nothing.
            String content = target.commentInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(content)) {
                // Checks run in order: repeated content, then contact details, then frequency;
                // only text that passes all three is sent.
                if (InputValidator.isRepeatedContent(target, target.getCurrentUser(), content)) {
                    Toast.makeText(target, "评论失败，由于您多次评论的内容过于重复", Toast.LENGTH_SHORT).show();
                } else if (InputValidator.containsContactInfo(content)) {
                    // 判断输入内容是否含有联系方式
                    new AlertDialog.Builder(target)
                            .setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_my_sdr)
                            .setPositiveButton(R.string.text_ok, DialogListeners.OK_LISTENER).show();
                } else {
                    // A result of 1 or 2 shows the busy dialog, 0 sends, and any other value does
                    // nothing.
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
                        // The tags set by replyClickListener or talkClickListener choose the path:
                        // both null means a new comment; otherwise the stored comment and reply
                        // become the reply target.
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

    /**
     * The reply to a new comment (Result.commentId): a stored comment is shown at the end of the list,
     * the topic's reply count goes up and the input is cleared; otherwise the text stays for another try.
     */
    static class CommentSentCallback extends ApiCallback<JSONObject> {

        final SendClickListener listener;
        final String content;

        CommentSentCallback(SendClickListener listener, String content) {
            this.listener = listener;
            this.content = content;
        }

        @Override
        public void onFinish(JSONObject json, RequestInfo info) throws Exception {
            // optInt yields 0 when commentId is missing, which the UI step below treats as a
            // failure.
            final int id = json.getJSONObject("Result").optInt("commentId");
            final GroupTopicDetailAndCommentListActivity target = listener.target;
            // Adapter and view changes are made inside runOnUiThread.
            target.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id <= 0) {
                        target.getActivityHelper().showToast(R.string.text_publish_failure);
                        return;
                    }
                    // This is the bean built in sendComment; it gets its server id and is appended
                    // to the end of the list.
                    listener.targetComment.id = id;
                    target.topicCommentAdapter.addItems(java.util.Collections.singletonList(listener.targetComment));
                    target.topicCommentAdapter.notifyDataSetChanged();
                    // replyCount is raised locally and bindTopicHeader redraws it, so 0 becomes
                    // "1" in place of the label.
                    if (target.topicInfo != null) target.topicInfo.replyCount++;
                    target.bindTopicHeader();
                    target.commentInput.setText("");
                    target.getActivityHelper().hideSoftInput(target.commentInput);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            // Errors go to the activity helper's shared exception handling.
            listener.target.getActivityHelper().handleException(e);
        }

        @Override
        public void onComplete() {
            // Closes the progress dialog opened by sendComment.
            listener.target.getActivityHelper().dismissProgressDialog();
        }
    }

    /**
     * The reply to a reply sent (Result.replyId): a stored reply is added under its comment and the
     * input goes back to commenting; otherwise the text stays for another try.
     */
    static class ReplySentCallback extends ApiCallback<JSONObject> {

        final SendClickListener listener;
        final String content;

        ReplySentCallback(SendClickListener listener, String content) {
            this.listener = listener;
            this.content = content;
        }

        @Override
        public void onFinish(JSONObject json, RequestInfo info) throws Exception {
            // A missing replyId also reads as 0 and counts as a failure.
            final int id = json.getJSONObject("Result").optInt("replyId");
            final GroupTopicDetailAndCommentListActivity target = listener.target;
            target.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id <= 0) {
                        target.getActivityHelper().showToast(R.string.text_publish_failure);
                        return;
                    }
                    // targetReply is the reply built in sendReply; it gets its server id and joins
                    // the replies list of the comment taken from the input's tag.
                    listener.targetReply.replyId = id;
                    listener.targetComment.replies.add(listener.targetReply);
                    target.topicCommentAdapter.notifyDataSetChanged();
                    target.commentInput.setText("");
                    // On success the input goes back to new-comment mode: text, hint and both tags
                    // are reset.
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
            // Closes the progress dialog opened by sendReply.
            listener.target.getActivityHelper().dismissProgressDialog();
        }
    }

    /**
     * A page of a topic's comments: Result.topic (the topic), Result.comments (this page) and
     * Result.role (my role in the topic's group). A refresh replaces the rows; an empty page is the last.
     */
    static class TopicPageCallback extends ApiCallback<JSONObject> {

        final GroupTopicDetailAndCommentListActivity target;

        TopicPageCallback(GroupTopicDetailAndCommentListActivity target) {
            this.target = target;
        }

        @Override
        public void onFinish(JSONObject json, RequestInfo info) throws Exception {
            // Parsing happens on the callback's thread; only the assignments below run on the UI
            // thread.
            JSONObject result = json.getJSONObject("Result");
            final GroupTopicInfo topic = new GroupTopicInfo(result.getJSONObject("topic"));
            final List<GroupTopicCommentAdapterBean> comments = new ArrayList<GroupTopicCommentAdapterBean>();
            JSONArray a = result.optJSONArray("comments");
            // A missing comments array leaves the list empty, which the base class is told marks
            // the last page.
            for (int i = 0; a != null && i < a.length(); i++) comments.add(new GroupTopicCommentAdapterBean(a.getJSONObject(i)));
            // The role is stored before the UI step so that refreshGroupRoles reads the new value.
            target.getGroupInterface().setGroupRole(topic.groupId, result.optInt("role"));
            // refreshing is copied now, so the Runnable uses the value in effect when this page
            // arrived.
            final boolean refreshing = target.refreshing;
            target.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: the topic and group are set first, then roles, then the
                    // header, then the rows, so the header binds with the new topic and updated
                    // membership flags.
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
            // Failures are passed to the base list activity's launch-failure handling.
            target.notifyLaunchDataFail(e);
        }
    }
}
