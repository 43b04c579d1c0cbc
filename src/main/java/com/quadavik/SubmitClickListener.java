/*
 * Checks the group form and sends the create-group request. On a click it reads and trims the name
 * and introduction, then requires, in order, a name, a chosen type and an introduction. A failed
 * check shows its toast and stops. A progress dialog is shown before the request and dismissed in
 * onFinish and onError. Response state 1 with a groupId opens GroupMemberSortActivity and finishes
 * the form, state 5 shows the membership dialog, and any other state shows a failure toast.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交申请监听
 */
class SubmitClickListener implements View.OnClickListener {
	
	final CreateGroupInfoActivity activity;
	
	/**
	 * Captured at click time; groupIntro is reused as an extra when GroupMemberSortActivity is
	 * opened.
	 */
	String groupName, groupIntro;
	int selectedType;
	
	SubmitClickListener(CreateGroupInfoActivity target) {
		activity = target;
	}
	
	/**
	 * The positive button opens MemberPayVipActivity. Back and outside touches cannot cancel the
	 * dialog, so one of the two buttons must be chosen.
	 */
	void showNoMemberDialog() {
		//显示消息
		final AlertDialog mAlertDialog = new AlertDialog.Builder(activity.getMainActivity())
		.setMessage(R.string.tips_no_member_can_not_create_group)
		.setPositiveButton(R.string.text_open_vip_member_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(activity,MemberPayVipActivity.class));
			}
		})
		.setNegativeButton(R.string.tips_members_check_info_cancel,DialogListeners.dismissListener)
		.show();
		
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Both buttons share one listener: the positive button also opens the invite screen, and
	 * either button finishes the form activity.
	 */
	void showCreatedDialog() {
		final DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// 邀请好友
					activity.startActivity(new Intent(activity,
							GroupInviteFriendListActivity.class));
				}
				activity.finish();
			}
		};
		
		//显示消息
		final AlertDialog mAlertDialog = new AlertDialog.Builder(activity.getMainActivity())
		.setTitle(R.string.text_submit_successfully)
		.setMessage(R.string.tips_create_group_successfully_invite_friends)
		.setPositiveButton(R.string.text_invite_now, dialogOnclickListener)
		.setNegativeButton(R.string.text_invite_pause, dialogOnclickListener)
		.show();
		
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}
	
	void submitGroup() {
		activity.getActivityHelper().showProgressDialog(R.string.text_submiting);

		// The type sent is read from the activity's groupType at send time.
		activity.getAppService().createGroup(activity.groupType, groupName,
				groupIntro, new ApiCallback() {

					public void handleResult(JSONObject jo, ServiceCallback.RequestInfo ri)
							throws Exception {
						// A missing Result becomes an empty object, and getInt then throws
						// JSONException because state is absent.
						jo = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
						switch (jo.getInt("state")) {
						case 1:
							// 创建成功
							String groupId = JSONUtils.getString(jo, "groupId",
									null);
							// State 1 without a groupId gets the same failure toast as an unknown
							// state.
							if (StringUtils
									.isNotEmpty(groupId)) {
								Intent intent = new Intent(activity,
										GroupMemberSortActivity.class);
								intent.putExtra(
										GroupMemberSortActivity.EXTRA_CREATE_NEW,
										true);
								intent.putExtra(
										GroupMemberSortActivity.EXTRA_GROUP_ID,
										groupId);
								intent.putExtra(
										GroupMemberSortActivity.EXTRA_INTRO,
										groupIntro);
								activity.startActivity(intent);
								activity.finish();
							} else {
								Toast.makeText(
										activity.getMainActivity(),
										R.string.error_creating_group_failed,
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 5:
							// 没有会员
							showNoMemberDialog();
							break;
						case -1:
						default:
							// 失败,直接弹出toast提示，不进行页面跳转
							Toast.makeText(activity.getMainActivity(),
									R.string.error_creating_group_failed,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

					@Override
					public void onError(Exception ex) {
						activity.getActivityHelper().dismissProgressDialog();
						// JSON parsing errors get the plain failure toast; any other exception
						// goes to handleException tagged with SUBMIT_REQUEST_CODE.
						if (ex instanceof JSONException) {
							// 失败,直接弹出toast提示，不进行页面跳转
							Toast.makeText(activity.getMainActivity(),
									R.string.error_creating_group_failed,
									Toast.LENGTH_SHORT).show();
						} else {
							activity.getActivityHelper().handleException(
									"SUBMIT_REQUEST_CODE", ex);
						}
					}

					@Override
					public void onFinish(Object result, ServiceCallback.RequestInfo ri) throws Exception {
						// The dialog is dismissed before the result is handled, so it closes even
						// when handleResult throws.
						activity.getActivityHelper().dismissProgressDialog();
						handleResult((JSONObject) result, ri);
					}

				});
	}
	
	@Override
	public void onClick(View v) {

		// Trimming means a name or introduction made only of whitespace counts as empty.
		groupName = activity.nameInput.getText().toString().trim();
		groupIntro = activity.introInput.getText().toString()
				.trim();

		if (StringUtils.isEmpty(groupName)) {
			Toast.makeText(activity.getMainActivity(),
					R.string.tips_group_name_can_not_be_empty,
					Toast.LENGTH_SHORT).show();
		} else if (activity.groupType == -1) {
			Toast.makeText(activity.getMainActivity(),
					R.string.tips_group_type_can_not_be_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			if (StringUtils.isEmpty(groupIntro)) {
				Toast.makeText(activity.getMainActivity(),
						R.string.tips_group_intro_can_not_be_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				EventTracker.onEvent(activity.getMainActivity(), "SubmissionCreatGroup",
						"提交申请点击数");
				// 提交群组
				submitGroup();
			}
		}
	}
}
