/*
 * Shows a group's introduction page (avatar or member-avatar grid, name, member count, description
 * and an optional invite note) and lets the user apply to join or open the group chat. onCreate
 * reads the group id, an optional ImGroupBean, the inviter id and the invite text from the Intent.
 * It draws whatever bean it already has with refreshView, then loadGroupInfo fetches fresh data
 * and draws again. groupBean is the shared state: server callbacks replace or update it, then post
 * themselves to mHandler so refreshView runs on the UI thread. Applying needs the current user's
 * company and job; without them the profile editor opens, and a later GroupJoinEvent resumes the
 * application.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.FrescoImageHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.dialog.ApplyGroupSuccessDialog;
import com.bellatro.client.android.jmessage.chat.event.GroupJoinEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.bellatro.client.android.jmessage.chat.link.GroupMemberBean;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 群组介绍信息
 */
public class GroupIntroInfoActivity extends AbstractBaseActivity {

	/**
	 * Taken from the Intent; both ids default to -1 when the extra is missing and are passed
	 * unchanged to the join and group-info requests.
	 */
	private long groupId;
	private long inviteUserId;
	/**
	 * Inviter text for the invite tip; null or empty hides the tip.
	 */
	private String inviteUserInfo;
	/**
	 * Current group data; null until the Intent or a successful load supplies it, and refreshView
	 * draws nothing while it is null.
	 */
	private ImGroupBean groupBean;

	@ViewInject(R.id.text_invite_tips)
	private TextView inviteTipsView;

	@ViewInject(R.id.group_icon)
	private SimpleDraweeView groupIcon;

	@ViewInject(R.id.text_group_name)
	private TextView groupNameView;

	@ViewInject(R.id.text_group_member_count)
	private TextView memberCountView;

	@ViewInject(R.id.text_group_desc)
	private TextView groupDescView;

	@ViewInject(R.id.button_apply)
	private Button applyButton;

	@ViewInject(R.id.scroll_view)
	private View scrollView;

	/**
	 * Holds the member-avatar grid used when the group has no avatar of its own.
	 */
	@ViewInject(R.id.group_user_icons_layout)
	private ViewGroup userIconsLayout;

	/**
	 * The nine slot fields are injected again from whichever grid layout refreshView inflates, so
	 * any of them may be null.
	 */
	@ViewInject(R.id.group_user_icon_1)
	private SimpleDraweeView groupUserIcon1;
	@ViewInject(R.id.group_user_icon_2)
	private SimpleDraweeView groupUserIcon2;
	@ViewInject(R.id.group_user_icon_3)
	private SimpleDraweeView groupUserIcon3;
	@ViewInject(R.id.group_user_icon_4)
	private SimpleDraweeView groupUserIcon4;
	@ViewInject(R.id.group_user_icon_5)
	private SimpleDraweeView groupUserIcon5;
	@ViewInject(R.id.group_user_icon_6)
	private SimpleDraweeView groupUserIcon6;
	@ViewInject(R.id.group_user_icon_7)
	private SimpleDraweeView groupUserIcon7;
	@ViewInject(R.id.group_user_icon_8)
	private SimpleDraweeView groupUserIcon8;
	@ViewInject(R.id.group_user_icon_9)
	private SimpleDraweeView groupUserIcon9;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_group_intro_info);
		super.onCreate(savedInstanceState);
		groupId = getIntent().getLongExtra("extra_intGroupId", -1);
		groupBean = (ImGroupBean) getIntent().getSerializableExtra("extra_beanGroupInfo");
		inviteUserId = getIntent().getLongExtra("extra_longInviteUserId", -1);
		inviteUserInfo = getIntent().getStringExtra("extra_StringInviteUserInfo");
		// Hidden until refreshView has a bean to show; refreshView fades it in the first time.
		scrollView.setVisibility(View.GONE);
		// Draws the Intent's bean, if any, at once, before the network load finishes.
		refreshView();
		loadGroupInfo();

		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_join_im_group);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resumes an application after the profile editor. It acts only on a non-null, successful
	 * event whose inviteUserId equals the current user's id, and applies only if company and job
	 * are now both filled.
	 */
	public void onEventMainThread(GroupJoinEvent event) {
		// 填写资料成功后，直接申请加入群
		if (event == null || event.inviteUserId != this.getCurrentUser().getUserId() || !event.success) {
			return;
		}

		if (StringUtils.isNotEmpty(this.getCurrentUser().getCompany()) && StringUtils.isNotEmpty(this.getCurrentUser().getJob())) {
			applyToGroup();
		}
	}

	@OnClick(R.id.button_apply)
	public void switchApplyClick(View v) {
		// Company and job must both be non-empty before any group action; otherwise the profile
		// editor opens and onEventMainThread(GroupJoinEvent) continues later.
		if (!StringUtils.isEmpty(this.getCurrentUser().getCompany()) && !StringUtils.isEmpty(this.getCurrentUser().getJob())) {
			// Relation type 3, or being owner, admin or member, opens the chat with the group's id
			// and name instead of applying.
			if (groupBean.mRelationType == 3 || groupBean.isOwner(this.getCurrentUser().getUserId())
					|| groupBean.isAdmin(this.getCurrentUser().getUserId())
					|| groupBean.isMember(this.getCurrentUser().getUserId())) {
				// 跳转到聊天信息界面
				Intent intent = new Intent(GroupIntroInfoActivity.this, MessageListActivity.class);
				intent.putExtra("extra_longGroupId", groupBean.mGroupId);
				intent.putExtra("extra_stringGroupName", groupBean.mGroupName);
				startActivity(intent);
			} else {
				applyToGroup();
			}
		} else {
			// 先(跳转)填写企业信息，再申请(加入)群
			ChatUtils.openBasicInfoEdit(this);
		}
	}

	/**
	 * 加入群组
	 */
	private void applyToGroup() {
		// The progress dialog is dismissed in both handleResponse and onError.
		getActivityHelper().showProgressDialog(R.string.jmessage_chat_text_applying);
		getAppService().applyJoinGroup(inviteUserId, groupId, new ServiceCallback() {
			// Kept in a field so the posted Runnable can read the message set in handleResponse.
			private String errorMessage;

			public void handleResponse(ImResponse response, RequestInfo requestInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();
				if (response.isSuccess()) {
					// Set before the view refresh so refreshView shows the disabled
					// already-applied button.
					groupBean.mRelationType = 1;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Skips the dialog if the activity is already closing; pressing OK
							// closes this screen.
							if (!isFinishing())
								new ApplyGroupSuccessDialog(GroupIntroInfoActivity.this, groupId)
										.setOkListener(new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).show();
						}
					});
				} else {
					errorMessage = response.message;
					// Falls back to a fixed failure text when the server message is empty.
					if (StringUtils.isEmpty(errorMessage)) {
						errorMessage = "申请失败";
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(GroupIntroInfoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Posts this callback itself; its run() refreshes the view on the UI thread after
				// either outcome, unless the activity is finishing.
				mHandler.post(this);
			}

			@Override
			public void onError(Exception ex) {
				// No refresh on error, so the button keeps its previous state.
				getActivityHelper().dismissProgressDialog();
				getActivityHelper().showException(ex);
			}

			@Override
			public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
				// The service result is cast to ImResponse and handled as a normal response.
				handleResponse((ImResponse) result, requestInfo);
			}

			@Override
			public void run() {
				if (!isFinishing())
					refreshView();
			}
		});
	}

	/**
	 * Redraws everything from groupBean; a null bean leaves the screen untouched.
	 */
	public final void refreshView() {
		if (groupBean != null) {
			// A non-empty group avatar is shown alone and the member grid is hidden.
			if (StringUtils.isNotEmpty(groupBean.mAvatar)) {
				groupIcon.setVisibility(View.VISIBLE);
				FrescoImageHelper.display(groupIcon, groupBean.mAvatar);
			} else {
				groupIcon.setVisibility(View.GONE);
			}

			// Without a group avatar, a grid of member avatars is built from a layout chosen by
			// member count.
			if (groupIcon.getVisibility() == View.GONE) {
				userIconsLayout.setVisibility(View.VISIBLE);
				userIconsLayout.removeAllViews();
				ArrayList<GroupMemberBean> memberBeans = groupBean.getMembers();
				int size = memberBeans.size();
				View childView = null;
				// With no members, the group icon is shown with the empty avatar and no grid is
				// inflated, so childView stays null.
				if (size == 0) {
					groupIcon.setVisibility(View.VISIBLE);
					FrescoImageHelper.display(groupIcon, groupBean.mAvatar);
				} else if (size == 1) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_1, null, false);
				} else if (size == 2) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_2, null, false);
				} else if (size == 3) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_3, null, false);
				} else if (size == 4) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_4, null, false);
				} else if (size == 5) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_5, null, false);
				} else if (size == 6) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_6, null, false);
				} else if (size == 7) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_7, null, false);
				} else if (size == 8) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_8, null, false);
				} else if (size == 9) {
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
				} else {
					// More than nine members reuse the nine-slot layout, so only the first nine
					// avatars appear; for example, 12 members fill slots 1 to 9.
					childView = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
				}
				if (childView != null) {
					userIconsLayout.addView(childView);
					// Clears every slot field so none still refers to a view from an earlier grid;
					// the null checks below skip any slot the new layout lacks.
					groupUserIcon1 = null;
					groupUserIcon2 = null;
					groupUserIcon3 = null;
					groupUserIcon4 = null;
					groupUserIcon5 = null;
					groupUserIcon6 = null;
					groupUserIcon7 = null;
					groupUserIcon8 = null;
					groupUserIcon9 = null;
					// 重新注入头像控件
					ViewUtils.inject(GroupIntroInfoActivity.this, childView);

					// Slot n takes the avatar of member n-1 when that member exists, else an empty
					// string; for example, size 3 fills url1 to url3 and leaves url4 to url9
					// empty.
					String url1 = size > 0 ? memberBeans.get(0).getAvatar() : "";
					String url2 = size > 1 ? memberBeans.get(1).getAvatar() : "";
					String url3 = size > 2 ? memberBeans.get(2).getAvatar() : "";
					String url4 = size > 3 ? memberBeans.get(3).getAvatar() : "";
					String url5 = size > 4 ? memberBeans.get(4).getAvatar() : "";
					String url6 = size > 5 ? memberBeans.get(5).getAvatar() : "";
					String url7 = size > 6 ? memberBeans.get(6).getAvatar() : "";
					String url8 = size > 7 ? memberBeans.get(7).getAvatar() : "";
					String url9 = size > 8 ? memberBeans.get(8).getAvatar() : "";
					FrescoImageHelper.display(groupUserIcon1, url1);
					FrescoImageHelper.display(groupUserIcon2, url2);
					FrescoImageHelper.display(groupUserIcon3, url3);
					FrescoImageHelper.display(groupUserIcon4, url4);
					FrescoImageHelper.display(groupUserIcon5, url5);
					FrescoImageHelper.display(groupUserIcon6, url6);
					FrescoImageHelper.display(groupUserIcon7, url7);
					FrescoImageHelper.display(groupUserIcon8, url8);
					FrescoImageHelper.display(groupUserIcon9, url9);
					// Slots beyond the member count become INVISIBLE and keep their space in the
					// grid; with size 3, slots 4 to 9 are hidden this way.
					if (groupUserIcon1 != null) {
						groupUserIcon1.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon2 != null) {
						groupUserIcon2.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon3 != null) {
						groupUserIcon3.setVisibility(size > 2 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon4 != null) {
						groupUserIcon4.setVisibility(size > 3 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon5 != null) {
						groupUserIcon5.setVisibility(size > 4 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon6 != null) {
						groupUserIcon6.setVisibility(size > 5 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon7 != null) {
						groupUserIcon7.setVisibility(size > 6 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon8 != null) {
						groupUserIcon8.setVisibility(size > 7 ? View.VISIBLE : View.INVISIBLE);
					}
					if (groupUserIcon9 != null) {
						groupUserIcon9.setVisibility(size > 8 
								? View.VISIBLE : View.INVISIBLE);
					}

					// A single member without an avatar falls back to the group icon, and the grid
					// view is removed again.
					if (size == 1 && StringUtils.isEmpty(url1)) {
						groupIcon.setVisibility(View.VISIBLE);
						FrescoImageHelper.display(groupIcon, groupBean.mAvatar);
						userIconsLayout.removeView(childView);
					}
				}
			} else {
				userIconsLayout.setVisibility(View.GONE);
			}

			groupNameView.setText(groupBean.mGroupName);
			// For example, mMemberCount 12 shows (12人).
			memberCountView.setText("(" + groupBean.mMemberCount + "人)");
			groupDescView.setText(groupBean.mGroupDesc);

			if (StringUtils.isNotEmpty(inviteUserInfo)) {
				inviteTipsView.setVisibility(View.VISIBLE);
				// Only the inviter text is coloured black. For inviteUserInfo "AB" the text is
				// 来自‘AB’的邀请, indexOf gives 3, and the span covers 3 to 5 with the end exclusive.
				String text = "来自‘" + inviteUserInfo + "’的邀请";
				SpannableString spannabler = new SpannableString(text);
				int startIndex = text.indexOf(inviteUserInfo);
				int endIndex = startIndex + inviteUserInfo.length();
				ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLACK);
				spannabler.setSpan(span1, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				inviteTipsView.setText(spannabler);
			} else {
				inviteTipsView.setVisibility(View.GONE);
			}

			applyButton.setVisibility(View.VISIBLE);
			// Relation types 0, 2, 4 and 5 enable applying; 1 shows a disabled already-applied
			// button; 3 enables going to the group; any other value hides the button.
			if (groupBean.mRelationType == 0
					|| groupBean.mRelationType == 2
					|| groupBean.mRelationType == 4
					|| groupBean.mRelationType == 5) {
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_submit_apply_join_im_group);
			} else if (groupBean.mRelationType == 1) {
				applyButton.setEnabled(false);
				applyButton.setText(R.string.jmessage_chat_already_apply_join);
			} else if (groupBean.mRelationType == 3) {// 在里面才可以发消息
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_goto_im_group);
			} else {
				applyButton.setVisibility(View.GONE);
			}
			// Owner, admin or member sets the go-to-group text and enabled state; visibility is
			// not changed here, so a button hidden above stays hidden.
			if (groupBean.isOwner(getCurrentUser().getUserId())
					|| groupBean.isAdmin(getCurrentUser().getUserId())
					|| groupBean.isMember(getCurrentUser().getUserId())) {
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_goto_im_group);
			}
			// The fade-in runs only on the first draw; later refreshes update the content in
			// place.
			if (scrollView.getVisibility() != View.VISIBLE) {
				scrollView.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
				scrollView.startAnimation(anim);
			}
		}
	}

	/**
	 * Fetches the latest group data; the loading dialog is shown only when the Intent gave no
	 * bean, because otherwise content is already on screen.
	 */
	public void loadGroupInfo() {
		if (groupBean == null)
			getActivityHelper().showLoadingDialog();
		getAppService().getGroupInfo(groupId, new ServiceCallback() {
			// Saved so run() can inspect the result on the UI thread.
			private ImResponse response;

			@Override
			public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) result, requestInfo);
			}

			public void handleResponse(ImResponse response, RequestInfo requestInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();
				this.response = response;
				// groupBean is replaced only on success with a non-empty result; otherwise the old
				// bean stays and is drawn again.
				if (response.isSuccess() && JSONUtils.isNotEmpty(response.resultJson)) {
					groupBean = new ImGroupBean(response.resultJson);
				}
				mHandler.post(this);
			}

			@Override
			public void onError(Exception ex) {
				getActivityHelper().dismissProgressDialog();
				getActivityHelper().showException(ex);
			}

			@Override
			public void run() {
				// A null response means handleResponse never ran, so nothing happens.
				if (response != null) {
					if (!response.isSuccess()) {
						// Code 90014 shows the deleted-group message and closes the screen; any
						// other failure shows a generic load-failure message.
						if (response.code == 90014) {//已经删除
							getActivityHelper().showResponseMessage(response, "抱歉，此群已经删除");
							finish();
						} else {
							getActivityHelper().showResponseError(response, R.string.text_load_failure);
						}
					}
					// Runs after failures too, so a bean from the Intent is still drawn.
					refreshView();
				}
			}
		});
	}
}
