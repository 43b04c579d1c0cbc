/*
 * Drives a header panel in a group chat screen that shows the group's in-progress activity. The
 * constructor inflates the panel into group_action_layout and hides it. updateActivityView works
 * in two passes. While activityList is null, it hides the panel and requests the activities. The
 * callback stores the list, picks the first activity with status 1, restores its collapsed flag,
 * and posts a call back to updateActivityView, which then renders the panel. onClick either flips
 * collapsed and re-renders, or opens the activity's member list. The fields activityList,
 * currentActivity and collapsed are shared between these steps.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.GroupEventMemberListActivity;
import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.db.Variable;
import com.bellatro.client.android.util.DateFormatUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupActivityBean;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.link.ChatLinkUtils;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;

public class GroupActivityController implements View.OnClickListener {

    @ViewInject(R.id.text_title)
    public TextView titleView;
    @ViewInject(R.id.button_apply)
    public Button applyButton;
    @ViewInject(R.id.text_detail)
    public TextView detailView;
    @ViewInject(R.id.text_go)
    public TextView goView;
    @ViewInject(R.id.text_slide)
    public TextView slideView;
    @ViewInject(R.id.text_members)
    public TextView membersView;

    /**
     * When true, the detail and "go" views are hidden, and with several activities the title gains
     * a count suffix. It is overwritten from stored state each time activities load.
     */
    public boolean collapsed = true;

    /**
     * Set to the first activity whose status is 1; while null, the panel stays hidden.
     */
    private ImGroupActivityBean currentActivity = null;
    /**
     * null means not loaded yet. updateActivityView uses null as its cue to request data instead
     * of rendering.
     */
    private ArrayList<ImGroupActivityBean> activityList = null;

    private AbstractMessageListActivity messageListActivity;
    private long groupId;

    @ViewInject(R.id.group_action_layout)
    public ViewGroup actionLayout;

    public GroupActivityController(AbstractMessageListActivity messageListActivity, long groupId) {
        this.messageListActivity = messageListActivity;
        this.groupId = groupId;

        actionLayout = (ViewGroup) messageListActivity.findViewById(R.id.group_action_layout);

        // Inflated without a parent and added to actionLayout by hand after field injection.
        View rootView = messageListActivity.getLayoutInflater().inflate(R.layout.jmessage_chat_group_chat_top_head_activity_info, null, false);
        ViewUtils.inject(this,rootView);
        actionLayout.addView(rootView);

        // Stays hidden until an activity is loaded and rendered.
        actionLayout.setVisibility(View.GONE);
    }

    public void updateActivityView() {
        if(activityList != null) {
            if(currentActivity != null) {
                titleView.setText(currentActivity.mTitle);
                titleView.setTag(R.id.tag_link, ChatLinkUtils.activityDetailLink(currentActivity.mId));
                titleView.setTag(R.id.tag_boolean, Boolean.valueOf(true));
                titleView.setOnClickListener(messageListActivity.getActivityHelper().linkClickListener);
                // For example, a collapsed panel with three activities and the title "Run" shows
                // "Run 等 3个活动正在进行".
                if(collapsed && activityList.size() > 1) {
                    titleView.setText(currentActivity.mTitle + " 等 " + activityList.size() + "个活动正在进行");
                }

                // A myApplyState of 0 or more counts as already signed up and disables the button.
                // Otherwise the button opens the activity detail link through the shared link
                // listener.
                if(currentActivity.myApplyState >= 0) {
                    applyButton.setText(R.string.jmessage_chat_text_already_signup);
                    applyButton.setEnabled(false);
                }else{
                    applyButton.setText(R.string.jmessage_chat_text_signup);
                    applyButton.setEnabled(true);
                    applyButton.setTag(R.id.tag_link, ChatLinkUtils.activityDetailLink(currentActivity.mId));
                    applyButton.setTag(R.id.tag_boolean, Boolean.valueOf(true));
                    applyButton.setOnClickListener(messageListActivity.getActivityHelper().linkClickListener);
                }
                if(collapsed) {
                    detailView.setVisibility(View.GONE);
                    goView.setVisibility(View.GONE);
                }else{
                    detailView.setVisibility(View.VISIBLE);
                    goView.setVisibility(View.VISIBLE);
                }

                // Builds the detail text from the long title, then the start time (only when
                // greater than 0), then the address (only when non-empty). A blank line separates
                // each part.
                StringBuilder builder = new StringBuilder(currentActivity.mLongTitle);
                if(currentActivity.mStartTime > 0) {
                    builder.append("\n\n时间："+DateFormatUtils.format("MM月dd日 ahh:mm", currentActivity.mStartTime));
                }
                if(StringUtils.isNotEmpty(currentActivity.mAddress)) {
                    builder.append("\n\n地点："+currentActivity.mAddress);
                }
                detailView.setText(builder.toString());

                detailView.setTag(R.id.tag_link, ChatLinkUtils.activityDetailLink(currentActivity.mId));
                detailView.setTag(R.id.tag_boolean, Boolean.valueOf(true));
                detailView.setOnClickListener(messageListActivity.getActivityHelper().linkClickListener);

                goView.setText("有"+activityList.size()+"个活动正在进行");
                goView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                goView.getPaint().setAntiAlias(true);
                goView.setTag(R.id.tag_link, ChatLinkUtils.groupActivityListLink(groupId));
                goView.setTag(R.id.tag_boolean, Boolean.valueOf(true));
                goView.setOnClickListener(messageListActivity.getActivityHelper().linkClickListener);
                // The go view is only reconsidered while expanded, and even then it is shown only
                // with more than one activity; for example, expanded with one activity hides it.
                if(goView.getVisibility() == View.VISIBLE) {
                    goView.setVisibility(activityList.size() > 1 ? View.VISIBLE : View.GONE);
                }

                Resources resources = messageListActivity.getResources();
                // The label and arrow icon follow collapsed. The arrow's bounds are shifted right
                // by 5dp converted to pixels, which leaves a gap after the text.
                if(collapsed) {
                    slideView.setText("展开详情");
                    Drawable leftDrawable = resources.getDrawable(R.drawable.timeline_arrow_down);
                    int leftPadding = DisplayUtil.dip2px(5.0F, resources.getDisplayMetrics().density);
                    //这一步必须要做,否则不会显示.
                    leftDrawable.setBounds(leftPadding, -0,leftDrawable.getMinimumWidth()+leftPadding, leftDrawable.getMinimumHeight()-0);
                    slideView.setCompoundDrawables(null, null, leftDrawable, null);
                }else{
                    slideView.setText("收起");
                    Drawable leftDrawable = resources.getDrawable(R.drawable.timeline_arrow_up);
                    int leftPadding = DisplayUtil.dip2px(5.0F, resources.getDisplayMetrics().density);
                    //这一步必须要做,否则不会显示.
                    leftDrawable.setBounds(leftPadding, -0,leftDrawable.getMinimumWidth()+leftPadding, leftDrawable.getMinimumHeight()-0);
                    slideView.setCompoundDrawables(null, null, leftDrawable, null);
                }
                slideView.setOnClickListener(this);
                membersView.setOnClickListener(this);
                // Fades in only when the panel changes from hidden to shown, so re-renders from
                // the slide toggle do not replay the animation.
                if(actionLayout.getVisibility() != View.VISIBLE) {
                    actionLayout.setVisibility(View.VISIBLE);
                    actionLayout.startAnimation(AnimationUtils.loadAnimation(messageListActivity, android.R.anim.fade_in));
                }
            }else{
                // Close view
                actionLayout.setVisibility(View.GONE);
            }
        }else{
            // Close view
            actionLayout.setVisibility(View.GONE);

            // Load data
            messageListActivity.getAppService().getGroupActivities(groupId, 1,new ApiCallback() {

                @Override
                public void run() {
                    // Runs on messageListActivity.mHandler after onSuccess stores the list, and
                    // calls updateActivityView again so it takes the render branch.
                    updateActivityView();
                }

                @Override
                public void onComplete() {
                    // Tells the host activity when no activity with status 1 was found.
                    if (currentActivity == null) {
                        messageListActivity.onGroupActivityEmpty();
                    }
                }

                public void onSuccess(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    // A response without an activityList key yields an empty array, and so an
                    // empty list rather than null.
                    JSONArray jaList = JSONUtils.getJSONArray(result.data, "activityList", JSONUtils.EMPTY_JSONARRAY);
                    activityList = ImGroupActivityBean.parseList(jaList);
                    if (activityList != null) {
                        for (ImGroupActivityBean activityInfo : activityList) {
                            // The first activity with status 1 wins; later ones are ignored.
                            if (activityInfo.mStatus == 1) {
                                currentActivity = activityInfo;
                                // The flag is stored per activity id and defaults to false, so the
                                // first load shows the activity expanded and then stores true. For
                                // example, activity 42 starts expanded once, and every later load
                                // of activity 42 starts collapsed.
                                collapsed = Boolean.valueOf(Variable.getValue("___mIsHideActivityDetail_" + currentActivity.mId, Boolean.FALSE.toString()));
                                if (!collapsed) {
                                    Variable.setValue("___mIsHideActivityDetail_" + currentActivity.mId, Boolean.TRUE.toString());
                                }
                                break;
                            }
                        }
                    }
                    // Hands rendering to the host's handler by posting this callback.
                    messageListActivity.mHandler.post(this);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    // Casts the raw result to ImResponse and reuses the onSuccess handling.
                    onSuccess((ImResponse) result, requestInfo);
                }

                @Override
                public void onError(Exception ex) {
                    // Errors go to the activity helper, and the panel stays hidden.
                    messageListActivity.getActivityHelper().handleException(ex);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.text_slide == v.getId()) {
            // Flips collapsed and re-renders with the already loaded list, so no request is made.
            collapsed = !collapsed;
            updateActivityView();
        } else if (R.id.text_members == v.getId()) {
            // Passes the current activity's id to the member list screen as an int extra.
            messageListActivity.startActivity(new Intent(messageListActivity, GroupEventMemberListActivity.class)
                    .putExtra("extra_groupEventId", (int) currentActivity.mId));
        }
    }

}//end class
