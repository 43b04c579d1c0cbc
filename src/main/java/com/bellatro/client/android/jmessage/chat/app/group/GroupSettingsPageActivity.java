/*
 * Shows the settings page of one chat group, whose id comes from the intent extra
 * "extra_longGroupId". onCreate reads a locally cached group through ChatDbHelper and draws it
 * with refreshViews. fetchGroupInfo then asks the app service for fresh details and posts another
 * refreshViews through mHandler. Each refreshViews also asks the messaging SDK for a GroupInfo and
 * keeps it in groupInfo, which the do-not-disturb toggle later reads and changes. Event handlers
 * reload, redraw or close the page when an event carries this group's id, and the clear-history
 * and quit actions post their own events after a confirmation dialog.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.adapter.GroupMemberGridAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.event.GroupInfoChangedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupQuitEvent;
import com.bellatro.client.android.jmessage.chat.event.MemberRemovedEvent;
import com.bellatro.client.android.jmessage.chat.event.MessagesClearedEvent;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.view.NoScrollGridView;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 聊天消息设置聊天室设置界面
 */
public class GroupSettingsPageActivity extends AbstractBaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate and 0 when the extra is missing; every event handler compares it with
	 * the event's groupId.
	 */
	private long groupId;
	/**
	 * Null until the local cache or the server supplies a group; while null, refreshViews draws
	 * almost nothing and fetchGroupInfo shows the full loading view.
	 */
	private ImGroupBean groupBean;

	@ViewInject(R.id.cell_group_name)
	private View cellGroupName;
	@ViewInject(R.id.cell_group_desc)
	private View cellGroupDesc;
	@ViewInject(R.id.text_group_member_count)
	private TextView textGroupMemberCount;
	@ViewInject(R.id.text_group_name)
	private TextView textGroupName;
	@ViewInject(R.id.text_group_desc)
	private TextView textGroupDesc;
	@ViewInject(R.id.text_group_desc_layout)
	private LinearLayout textGroupDescLayout;
	// 收到群消息时勿扰的开关
	@ViewInject(R.id.image_nodisturb_switcher)
	private ImageView imageNoDisturbSwitcher;
	// 退出群按钮
	@ViewInject(R.id.cell_logout_parent)
	private View cellLogoutParent;
	// 群名片点击后的右箭头
	@ViewInject(R.id.cell_group_name_arrow_right)
	private View cellGroupNameArrowRight;
	// 群描述点击后的右箭头
	@ViewInject(R.id.cell_group_desc_arrow_right)
	private View cellGroupDescArrowRight;
	@ViewInject(R.id.gridview)
	private NoScrollGridView gridView;

	private GroupMemberGridAdapter memberAdapter;
	/**
	 * Set by each getGroupInfo callback, even to null; switchNoDisturbClick does nothing while it
	 * is null.
	 */
	private GroupInfo groupInfo;// jiguang sdk 中的 groupinfo 对象

	/**
	 * Redraws every row from groupBean and starts a new SDK lookup each time, so it runs on every
	 * cache load, server load and change event.
	 */
	private final void refreshViews() {
		// 先隐藏勿扰开关，获取到群信息后再显示
		imageNoDisturbSwitcher.setVisibility(View.GONE);

		// On a non-main client the QR-code row and its divider line are hidden, whatever the group
		// data.
		if (!ChatAccountHelper.isMainClient()) {
			findViewById(R.id.cell_group_qrcode).setVisibility(View.GONE);
			findViewById(R.id.cell_group_qrcode_cut_line).setVisibility(View.GONE);
		}

		if (groupBean != null) {
			// 成员数量
			if (groupBean.mMemberCount > 0) {
				// With mMemberCount 12 the text reads "<label> (12)"; with 0 or less the count is
				// left off.
				textGroupMemberCount.setText(getString(R.string.jmessage_chat_text_see_all_group_members) + " ("
						+ groupBean.mMemberCount + ")");
			} else {
				textGroupMemberCount.setText(R.string.jmessage_chat_text_see_all_group_members);
			}
			textGroupName.setText(groupBean.mGroupName);
			textGroupDesc.setText(groupBean.mGroupDesc);
			// A non-empty description is laid out vertically; an empty one is laid out
			// horizontally and replaced by the "not set" text just below.
			textGroupDescLayout.setOrientation(StringUtils.isNotEmpty(groupBean.mGroupDesc) ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);
			if (StringUtils.isEmpty(groupBean.mGroupDesc)) {
				textGroupDesc.setText(R.string.jmessage_chat_text_un_set);
			}
			// The creator never sees the quit row; every other user does.
			cellLogoutParent.setVisibility(groupBean.isCreator(getCurrentUser().getUid()) ? View.GONE : View.VISIBLE);
			// Only the creator or an admin can open the description editor. For others,
			// setClickable(false) is needed as well as clearing the listener, because
			// setOnClickListener leaves the view clickable, and it would still show press
			// feedback.
			if (groupBean.isCreator(getCurrentUser().getUid()) || groupBean.isAdmin(getCurrentUser().getUid())) {
				cellGroupDescArrowRight.setVisibility(View.VISIBLE);
				cellGroupDesc.setOnClickListener(this);
			} else {
				cellGroupDescArrowRight.setVisibility(View.GONE);
				// 解除绑定
				cellGroupDesc.setOnClickListener(null);
				cellGroupDesc.setClickable(false);
			}
			// 获取群信息以显示勿扰状态
			JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {

				@Override
				public void gotResult(int status, String desc, GroupInfo groupInfo) {

					// The result is stored without checking status, so a failed lookup that
					// returns null turns the toggle off until the next lookup.
					GroupSettingsPageActivity.this.groupInfo = groupInfo;

					if (GroupSettingsPageActivity.this.groupInfo != null) {
						// A value of 0 shows the "off" icon and 1 shows the "on" icon; any other
						// value keeps the switch hidden.
						if (GroupSettingsPageActivity.this.groupInfo.getNoDisturb() == 0) {
							imageNoDisturbSwitcher.setVisibility(View.VISIBLE);
							imageNoDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_close);
						} else if (GroupSettingsPageActivity.this.groupInfo.getNoDisturb() == 1) {
							imageNoDisturbSwitcher.setVisibility(View.VISIBLE);
							imageNoDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_open);
						} else {
							imageNoDisturbSwitcher.setVisibility(View.GONE);
						}
					}
				}
			});
			// The group name row is made read-only for every role, unlike the description row
			// above.
			cellGroupNameArrowRight.setVisibility(View.GONE);
			// 解除绑定
			cellGroupName.setOnClickListener(null);
			cellGroupName.setClickable(false);

			// The adapter is built once with groupId; later refreshes only notify it.
			if (memberAdapter == null) {
				memberAdapter = new GroupMemberGridAdapter(this, gridView, groupId);
				gridView.setAdapter(memberAdapter);
			}
			memberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads group detail from the app service and redraws once the response arrives; a cached
	 * group stays on screen during the load.
	 */
	private void fetchGroupInfo() {
		// 加载群组信息
		if (groupBean == null) {
			getActivityHelper().showLoadingView();
		}
		// The anonymous callback is also a Runnable, which is why handleResponse can hand itself
		// to mHandler.post, so that refreshViews runs from the handler rather than from the
		// response path.
		getAppService().loadGroupDetail(groupId, new ApiCallback() {

			public void handleResponse(ImResponse response, ServiceCallback.RequestInfo requestInfo) throws Exception {

				getActivityHelper().dismissLoading();

				// On a failed response only the loading view is dismissed; groupBean keeps its old
				// value and nothing is redrawn.
				if (response.isSuccess()) {

					groupBean = new ImGroupBean(response.data);

					// 刷新界面
					mHandler.post(this);

				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().dismissLoading();
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object instance, ServiceCallback.RequestInfo requestInfo) throws Exception {
				// The service result is treated as an ImResponse and passed to handleResponse.
				handleResponse((ImResponse) instance, requestInfo);
			}

			@Override
			public void run() {
				refreshViews();
			}
		});
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		// 更新群简介界面
		if (v.getId() == R.id.cell_group_desc) {
			Intent intent = new Intent(this, EditGroupDescActivity.class);
			// Uses the same extra key that onCreate reads, so the editor gets the same group id.
			intent.putExtra("extra_longGroupId", groupId);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_group_settings_page);
		super.onCreate(savedInstanceState);

		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		// May be null when the group is not cached yet.
		groupBean = ChatDbHelper.getGroup(groupId);

		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_group_message_settings);
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		// The cached data is drawn first and then refreshed from the server.
		refreshViews();

		fetchGroupInfo();
	}

	/**
	 * 清空本地群信息并重新加载
	 */
	public void onEventMainThread(MemberRemovedEvent event) {
		if (event != null && event.groupId == groupId) {
			// Clearing the bean makes fetchGroupInfo show the loading view and drops the stale
			// member count until new data arrives.
			groupBean = null;
			fetchGroupInfo();
		}
	}

	/**
	 * 群信息发生变化
	 */
	public void onEventMainThread(GroupInfoChangedEvent event) {
		if (event != null && event.groupId == groupId) {
			// Reloads from the local database only, with no server call.
			groupBean = ChatDbHelper.getGroup(groupId);
			refreshViews();
		}
	}

	/**
	 * 退出群后关闭界面
	 */
	public void onEventMainThread(GroupQuitEvent event) {
		if (event != null && event.groupId == groupId) {
			finish();
		}
	}

	@OnClick(R.id.cell_group_qrcode)
	public void switchCellQRCodeClick(View v) {
		Intent intent = new Intent(this, GroupQRCodeCardActivity.class);
		intent.putExtra("extra_longGroupId", groupId);
		startActivity(intent);
	}

	@OnClick(R.id.cell_clean)
	public void switchCleanClick(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.jmessage_chat_text_clean_group_chat_record);
		dialog.setMessage(R.string.jmessage_chat_confirm_clean_group_chat_record);
		dialog.setNegativeButton(R.string.jmessage_chat_text_cancel, DialogListeners.cancelListener);
		dialog.setPositiveButton(R.string.jmessage_chat_text_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// If the SDK has no conversation for this group, nothing is deleted and no toast
				// or event follows.
				final Conversation conv = JMessageClient.getGroupConversation(groupId);
				if (conv != null) {
					conv.deleteAllMessage();
					getActivityHelper().showToast(R.string.jmessage_chat_text_clear_success);
					// Tells event subscribers that groupId's history is now empty.
					EventBus.getDefault().post(new MessagesClearedEvent(groupId));
				}
			}
		});
		dialog.show();
	}

	@OnClick(R.id.cell_group_members)
	public void switchGroupMembersClick(View v) {
		Intent intent = new Intent(this, GroupMemberListActivity.class);
		intent.putExtra("extra_longGroupId", groupId);
		startActivity(intent);
	}

	@OnClick(R.id.cell_logout)
	public void switchLogoutClick(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.jmessage_chat_text_logout_group_chat);
		dialog.setMessage(R.string.jmessage_chat_confirm_logout_group_chat);
		dialog.setNegativeButton(R.string.jmessage_chat_text_cancel, DialogListeners.cancelListener);
		dialog.setPositiveButton(R.string.jmessage_chat_text_logout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivityHelper().showLoadingDialog(R.string.jmessage_chat_text_logouting);
				// On success, GroupQuitEvent is posted; the handler above then finishes this page,
				// and HotGroupsListActivity refreshes if it lists the group.
				getAppService().quitGroup(groupId, new ApiCallback() {
					public void handleResponse(ImResponse response, ServiceCallback.RequestInfo requestInfo) throws Exception {
						getActivityHelper().dismissLoading();
						if (response.isSuccess()) {
							getActivityHelper().handleResult(response, R.string.jmessage_chat_text_logout_success);
							EventBus.getDefault().post(new GroupQuitEvent(groupId));
						} else {
							getActivityHelper().handleResult(response, R.string.jmessage_chat_text_logout_failure);
						}
					}

					@Override
					public void onError(Exception e) {
						getActivityHelper().dismissLoading();
						getActivityHelper().handleError(e);
					}

					@Override
					public void onFinish(Object instance, ServiceCallback.RequestInfo requestInfo) throws Exception {
						handleResponse((ImResponse) instance, requestInfo);
					}
				});
			}
		});
		dialog.show();
	}

	@OnClick(R.id.cell_nodisturb)
	public void switchNoDisturbClick(View v) {
		// 接收消息时勿扰的开关
		if (groupInfo != null && imageNoDisturbSwitcher.getVisibility() == View.VISIBLE) {
			getActivityHelper().showLoadingDialog(R.string.text_setting_ing);

			int disturbSetting;
			// Flips the flag: 1 becomes 0, and any other value becomes 1.
			if (groupInfo.getNoDisturb() == 1) {
				disturbSetting = 0;
			} else {
				disturbSetting = 1;
			}
			groupInfo.setNoDisturb(disturbSetting, new BasicCallback() {
				@Override
				public void gotResult(int status, String desc) {
					getActivityHelper().dismissLoading();
					if (status == 0) {
						getActivityHelper().showToast(R.string.text_setting_ok);
					} else {
						getActivityHelper().showToastText(
								StringUtils.isNotEmpty(desc) ? desc : getString(R.string.text_setting_fail));
					}

					// The icon is redrawn from groupInfo's current value, not from disturbSetting,
					// so it shows whatever state the SDK object holds after the call, success or
					// not.
					if (groupInfo.getNoDisturb() == 0) {
						imageNoDisturbSwitcher.setVisibility(View.VISIBLE);
						imageNoDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_close);
					} else if (groupInfo.getNoDisturb() == 1) {
						imageNoDisturbSwitcher.setVisibility(View.VISIBLE);
						imageNoDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_open);
					} else {
						imageNoDisturbSwitcher.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
