/*
 * Handles taps on timeline comment targets. Based on the tags carried by the tapped view, it opens
 * the comment detail screen, shows the helper's action popup, or opens a bottom popup with an
 * input box. That popup's send button routes back into this same onClick. On send, the new comment
 * or reply is added to the local list and the count is raised right away, the list is redrawn, and
 * the request goes out. ResultIdCallback and ReplyIdCallback then undo that local insertion on the
 * adapter's handler when the server returns no positive id. The popup, its input box and its send
 * button are built on the first non-send tap and reused afterwards.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.TipsDialogBuilder;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceRequest;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.view.TextViewFixTouchConsume;

import org.json.JSONObject;

/**
 * 对评论进行点击处理
 */
class CommentClickListener implements View.OnClickListener {
    /**
     * Input box inside the shared popup; it stays null until the first non-send tap builds the
     * popup, and the send branch only runs after that because only the popup's button carries the
     * button_sent id.
     */
    EditText inputEditText;
    Button sendButton;

    /**
     * Built on first use in the non-send branch and reused for every later tap; it is dismissed
     * before any send or tips dialog.
     */
    PopupWindow popupWindow;
    /**
     * Lets one upgrade-gated click be replayed without checking again: the upgrade runnable clears
     * it before replaying, and it is set back to true once the check has been passed.
     */
    boolean replyAllowed = true;

    /**
     * Owning adapter, which supplies the context, current user, helper, request service, list view
     * and handler used throughout.
     */
    final TimelineAdapter adapter;

    CommentClickListener(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 打开评论详情界面
     */
    private void openCommentDetail(TimelineAdapterBean bean) {
        // Passes the timeline id and the owner's uid; view type 7 also gets the
        // extra_isSDRComments flag.
        Intent intent = new Intent(adapter.context, TrendCommentDetailActivity.class);
        intent.putExtra("extra_Id", bean.mId);
        intent.putExtra("extra_UID", bean.getTimelineData().uid);
        if (bean.mViewType == 7) {
            intent.putExtra("extra_isSDRComments", true);
        }
        // Uses the slide transition when the context is an AbstractBaseActivity, and otherwise a
        // plain startActivity.
        if (adapter.context instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) adapter.context).startSlideActivity(intent);
        } else {
            adapter.context.startActivity(intent);
        }
    }

    @Override
    public void onClick(final View view) {
        // A tap that landed on a link inside the text belongs to the link, so it is not treated as
        // a comment tap.
        if (view instanceof TextViewFixTouchConsume) {
            TextViewFixTouchConsume textView = (TextViewFixTouchConsume) view;
            if (textView.linkHit) {
                return;
            }
        }
        // The event tracking at the end reads this field to choose the event name; the cast throws
        // if the context is not an Activity.
        adapter.currentActivity = (Activity) adapter.context;

        final TimelineAdapterBean bean = (TimelineAdapterBean) view.getTag(R.id.tag_bean);
        // Beans that cannot be commented on inline go to the detail screen, unless the context
        // already is that screen, where inline commenting goes ahead.
        if (!TimelineAdapterBean.canCommentDirectly(bean) && !(adapter.context instanceof TrendCommentDetailActivity)) {
            openCommentDetail(bean);
            return;
        }

        // 需要升级检查时，检查通过后跳过检查重新执行点击
        if (replyAllowed
            && bean.mOpCode == 7
            && UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(adapter.context, new Runnable() {

                @Override
                public void run() {
                    // Clearing the flag before re-entering makes the replayed onClick skip the
                    // upgrade check; it is restored to true further down.
                    replyAllowed = false;
                    onClick(view);
                }
            })) {
            // The check returned true, so this click stops here and only the runnable's replay
            // continues.
            return;
        }

        replyAllowed = true;

        // tag_data holds the comment being replied to; any other value, including null, means a
        // new top-level comment.
        final Object data = view.getTag(R.id.tag_data);

        CommentObject comment = data instanceof CommentObject ? (CommentObject) data : null;
        // tag_show defaults to false when absent; when true, the tap only opens the helper's
        // action popup for the bean.
        final boolean show = BooleanUtils.getBoolean(view.getTag(R.id.tag_show), false);

        if (show) {
            adapter.getHelper().showActionPopup(view, bean, false);
            return;
        }

        // 不能回复自己
        if (comment != null && comment.uid == adapter.getUser().uid) {
            return;
        }

        // The popup's send button shares this listener, so its id selects the send branch; every
        // other view opens the input popup instead.
        int id = view != null ? view.getId() : 0;
        if (id == R.id.button_sent) {
                // Trimmed, so text made only of whitespace counts as empty and is rejected with a
                // toast.
                String contents = this.inputEditText.getText().toString().trim();
                if (StringUtils.isEmpty(contents)) {
                    Toast.makeText(adapter.context, R.string.text_input_comment_can_not_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Users who are WeiShang users with member 0 may not comment on a timeline whose
                // industry is not WeiShang; they get a tips dialog, and nothing is added or sent.
                if (adapter.getUser().isWeiShangUser() && adapter.getUser().member == 0) {
                    // 动态所属行业不是微商行业
                    if (bean != null && bean.getTimelineData() != null && !UserIndustryConstant.isWeiShang(bean.getTimelineData().industry)) {
                        // 向上获取最顶层的父Activity
                        Activity holder = (Activity) adapter.context;
                        // Climbs at most three parent levels so the dialog attaches to the
                        // outermost activity; an activity nested twice resolves to its
                        // grandparent, and the third check then finds no parent and stops.
                        if (holder != null && holder.getParent() != null) {
                            holder = holder.getParent();
                        }
                        if (holder != null && holder.getParent() != null) {
                            holder = holder.getParent();
                        }
                        if (holder != null && holder.getParent() != null) {
                            holder = holder.getParent();
                        }

                        // 先关闭软键盘
                        adapter.getHelper().hideSoftInput(this.inputEditText);
                        this.popupWindow.dismiss();

                        final Activity activity = holder;
                        // 显示微商用户评论或回复其他行业动态的提示对话框
                        new TipsDialogBuilder(adapter.getHelper(), activity)
                            .setMessage(R.string.text_tips_member_weishang_is_comment_or_reply_other_industry_newsfeeds)
                            .show();
                        return;
                    }
                }

                // The box is cleared before the duplicate check, so text rejected as repeated is
                // not put back into the box.
                this.inputEditText.setText("");// 先清空一下输入框

                // 做重复评论内容检查
                if (InputValidator.isRepeatedContent((Activity) adapter.context, adapter.getUser(), contents)) {
                    Toast.makeText(adapter.context, "评论失败，由于您多次评论的内容过于重复", Toast.LENGTH_SHORT).show();
                    return;
                }

                CommentObject newComment;

                if (comment == null) {
                    // 构建本地评论对象，同时做本地推入评论列表处理
                    newComment = new CommentObject(adapter.getUser().uid, adapter.getUser().chineseName, contents);
                    // Optimistic insert: the comment appears in the list before the server
                    // answers, and the callbacks remove it if no valid id comes back.
                    bean.getTimelineData().comments.add(newComment);
                } else {
                    // 构建本地回复对象，同时做本地推入评论列表处理
                    newComment = new CommentObject(adapter.getUser().uid, adapter.getUser().chineseName, comment.uid,
                        comment.userName, contents);
                    // The reply takes the parent comment's id, while a new comment gets its id
                    // later from ResultIdCallback.
                    newComment.commentId = comment.commentId;
                    bean.getTimelineData().comments.add(newComment);
                }

                // 评论数目+1
                bean.getTimelineData().commentCount++;

                // 刷新评论列表
                ((ListView) adapter.adapterView).invalidateViews();

                // 回调回复评论或者回复回复对象
                if (adapter.onCommentChangedCallback != null) {
                    // Runs after the local list and count change, so observers see the optimistic
                    // state.
                    adapter.onCommentChangedCallback.run();
                }

                // 先关闭软键盘
                adapter.getHelper().hideSoftInput(this.inputEditText);
                // The popup is dismissed after the local update and before the request, so a
                // failed send can only restore the text into a closed popup's box.
                this.popupWindow.dismiss();

                // 发送评论或者回复评论
                if (comment == null) {
                    int dynamicId = bean.mId;
                    long receiverUid = bean.getTimelineData().uid;

                    String title = bean.getCommentTitle(adapter.context, adapter.getUser());

                    // isIndustry is 1 only for view type 9, and 0 for every other type.
                    int isIndustry = bean.mViewType == 9 ? 1 : 0;

                    // View type 7 sends the receiver's uid in place of the timeline id; every
                    // other type sends bean.mId.
                    if (bean.mViewType == 7) {
                        adapter.getRequestService().sendComment(receiverUid, title, contents, receiverUid, isIndustry,
                            new ResultIdCallback(bean, newComment, contents));
                    } else {
                        adapter.getRequestService().sendComment(dynamicId, title, contents, receiverUid, isIndustry,
                            new ResultIdCallback(bean, newComment, contents));
                    }
                } else {
                    // Replies are sent against the parent comment's id and uid, with a title
                    // derived from the parent's content.
                    final int replyId = comment.commentId;
                    final long toUserUid = comment.uid;
                    final int dynamicId = bean.mId;
                    final String title = TimelineAdapterBean.getReplyTitle(adapter.context, comment.content);
                    adapter.getRequestService().sendReply(replyId, dynamicId, title, contents, toUserUid,
                        new ReplyIdCallback(bean, newComment, contents));
                }

                // Analytics: the event name depends on the view type and on whether the current
                // activity is an IndustryTimelineActivity; type 15 always logs the DynamicList
                // event, and types not listed log nothing.
                switch (bean.mViewType) {
                    case 1:// 交换名片动态
                        if (adapter.currentActivity != null && adapter.currentActivity instanceof IndustryTimelineActivity) {
                            EventTracker.onEvent(adapter.context, "HP_tradeList_CommentAddContacts_v1635",
                                "首页_行业动态_评论交换名片动态");
                        } else {
                            EventTracker.onEvent(adapter.context, "HP_DynamicList_CommentAddContacts_v1635",
                                "首页_人脉动态_评论交换名片动态");
                        }
                        break;
                    case 7:// 买卖聘动态
                        if (adapter.currentActivity != null && adapter.currentActivity instanceof IndustryTimelineActivity) {
                            EventTracker.onEvent(adapter.context, "HP_tradeList_CommentDeal_v1635", "首页_行业动态_评论买卖聘动态");
                        } else {
                            EventTracker.onEvent(adapter.context, "HP_DynamicList_CommentDeal_v1635", "首页_人脉动态_评论买卖聘动态");
                        }
                        break;
                    case 8:// 每日动态
                        if (adapter.currentActivity != null && adapter.currentActivity instanceof IndustryTimelineActivity) {
                            EventTracker.onEvent(adapter.context, "HP_tradeList_CommentDynamic_v1635", "首页_行业动态_评论每日动态");
                        } else {
                            EventTracker.onEvent(adapter.context, "HP_DynamicList_CommentDynamic_v1635", "首页_人脉动态_评论每日动态");
                        }
                        break;
                    case 10:// 商品动态
                        if (adapter.currentActivity != null && adapter.currentActivity instanceof IndustryTimelineActivity) {
                            EventTracker.onEvent(adapter.context, "HP_tradeList_CommentGoods_v1635", "首页_行业动态_评论商品动态");
                        } else {
                            EventTracker.onEvent(adapter.context, "HP_DynamicList_CommentGoods_v1635", "首页_人脉动态_评论商品动态");
                        }
                        break;
                    case 15:// 群话题动态
                        EventTracker.onEvent(adapter.context, "HP_DynamicList_CommentTopic_v1635", "首页_人脉动态_评论群话题动态");
                        break;
                    default:
                        break;
                }
            } else {
                // The popup is built once; later taps only re-tag the send button and change the
                // hint.
                if (this.popupWindow == null) {
                    this.popupWindow = new PopupWindow(adapter.inflater
                        .inflate(R.layout.pop_view_in_timeline_input_comment_reply_view, null), FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                    this.sendButton = (Button) this.popupWindow.getContentView().findViewById(R.id.button_sent);
                    this.inputEditText = (EditText) this.popupWindow.getContentView().findViewById(R.id.input_comment);

                    // Resize mode keeps the popup above the soft keyboard, and being focusable and
                    // outside-touchable with a background drawable lets an outside tap dismiss it.
                    this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    this.popupWindow.setFocusable(true);
                    this.popupWindow.setOutsideTouchable(true);
                    this.popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // Routes send taps into this listener, where the button_sent id selects the
                    // send branch.
                    this.sendButton.setOnClickListener(this);
                    this.inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    // The keyboard's send action acts as a tap on the send button; other actions
                    // return false and are left to the default handling.
                    this.inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_SEND) {
                                CommentClickListener.this.onClick(CommentClickListener.this.sendButton);
                                handled = true;
                            }
                            return handled;
                        }
                    });

                }

                // The later send tap reads the bean and target comment back from these tags; a
                // null comment tag there means a plain comment.
                this.sendButton.setTag(R.id.tag_bean, bean);
                this.sendButton.setTag(R.id.tag_data, comment);

                if (comment == null) {
                    this.inputEditText.setHint(R.string.hint_a_comment);
                } else {
                    // The hint is the reply label followed by the name of the person being
                    // answered.
                    this.inputEditText.setHint((adapter.context.getString(R.string.text_reply)) + comment.userName);
                }

                // 向上获取父Activity的根视图
                View decorView = null;
                // Climbs at most two parent levels here to anchor the popup at the bottom of the
                // outermost window; a non-Activity context leaves decorView null, so no popup is
                // shown.
                if (adapter.context instanceof Activity) {
                    Activity holder = (Activity) adapter.context;
                    if (holder != null && holder.getParent() != null) {
                        holder = holder.getParent();
                    }
                    if (holder != null && holder.getParent() != null) {
                        holder = holder.getParent();
                    }

                    decorView = holder.getWindow().getDecorView();
                }

                if (decorView != null) {
                    this.popupWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
                    // The keyboard is requested only after the popup is shown, so the box can take
                    // focus.
                    adapter.getHelper().showSoftInput(this.inputEditText);
                    DialogListeners.bindEditTexts(new EditText[]{this.inputEditText});
                }
            }
    }

    /**
     * 回复评论后接收回复id的回调
     */
    final class ReplyIdCallback extends ApiCallback {
        /**
         * Stays -1 when the response lacks Result or replyId, which the success runnable treats as
         * a failure.
         */
        int replyId = -1;
        TimelineAdapterBean bean;
        CommentObject comment;
        String content;

        ReplyIdCallback(TimelineAdapterBean bean, CommentObject comment, String content) {
            this.bean = bean;
            this.comment = comment;
            this.content = content;
        }

        public void parseResult(JSONObject resultObject, ServiceRequest.RequestInfo requestInfo) throws Exception {
            JSONObject jsonObject = JSONUtils.getJSONObject(resultObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // Reads Result.replyId; a missing Result falls back to an empty object and keeps the
            // current value.
            this.replyId = JSONUtils.getInt(jsonObject, "replyId", this.replyId);
        }

        @Override
        public void onComplete() {
            // The outcome check is posted to the adapter's handler, so the list, toast and text
            // updates run there; onError only reports through the helper.
            adapter.handler.post(onSuccess);
        }

        @Override
        public void onError(Exception e) {
            adapter.getHelper().handleError(e);
        }

        @Override
        public void onFinish(Object result, ServiceRequest.RequestInfo requestInfo) throws Exception {
            // Parsing happens in onFinish, so replyId is already set by the time the posted
            // runnable reads it.
            parseResult((JSONObject) result, requestInfo);
        }

        final Runnable onSuccess = new Runnable() {

            @Override
            public void run() {
                // A non-positive id, including the default -1, undoes the optimistic reply: the
                // count goes down, the object is removed, the list is redrawn, the callback runs,
                // and the typed text is put back in the box; a positive id changes nothing.
                if (replyId <= 0) {
                    bean.getTimelineData().commentCount--;
                    bean.getTimelineData().comments.remove(comment);

                    // 刷新评论列表
                    ((ListView) adapter.adapterView).invalidateViews();

                    // 回调回复评论或者回复回复对象
                    if (adapter.onCommentChangedCallback != null) {
                        adapter.onCommentChangedCallback.run();
                    }

                    Toast.makeText(adapter.context, R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
                    inputEditText.setText(content);
                }

            }
        };
    }

    /**
     * 发布评论后接收评论id的回调
     */
    final class ResultIdCallback extends ApiCallback {
        /**
         * Stays -1 when the response lacks Result or resultId, which the success runnable treats
         * as a failure.
         */
        int resultId = -1;
        TimelineAdapterBean bean;
        CommentObject comment;
        String content;

        ResultIdCallback(TimelineAdapterBean bean, CommentObject comment, String content) {
            this.bean = bean;
            this.comment = comment;
            this.content = content;
        }

        public void parseResult(JSONObject resultObject, ServiceRequest.RequestInfo requestInfo) throws Exception {
            JSONObject jsonObject = JSONUtils.getJSONObject(resultObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // Reads Result.resultId; the -1 default survives a missing field.
            this.resultId = JSONUtils.getInt(jsonObject, "resultId", this.resultId);
        }

        @Override
        public void onComplete() {
            // Posted to the adapter's handler so the list and toast updates run there.
            adapter.handler.post(onSuccess);
        }

        @Override
        public void onError(Exception e) {
            adapter.getHelper().handleError(e);
        }

        @Override
        public void onFinish(Object result, ServiceRequest.RequestInfo requestInfo) throws Exception {
            // Parsing happens in onFinish, so resultId is already set by the time the posted
            // runnable reads it.
            parseResult((JSONObject) result, requestInfo);
        }

        final Runnable onSuccess = new Runnable() {

            @Override
            public void run() {
                // A positive id is stored on the local comment, so later replies to it carry the
                // server id; otherwise the same rollback as in ReplyIdCallback runs.
                if (resultId > 0) {
                    comment.commentId = resultId;
                } else {
                    bean.getTimelineData().commentCount--;
                    bean.getTimelineData().comments.remove(comment);

                    // 刷新评论列表
                    ((ListView) adapter.adapterView).invalidateViews();

                    // 回调回复评论或者回复回复对象
                    if (adapter.onCommentChangedCallback != null) {
                        adapter.onCommentChangedCallback.run();
                    }

                    Toast.makeText(adapter.context, R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
                    // Restores the rejected text so the user can send it again.
                    inputEditText.setText(content);
                }

            }
        };
    }
}
