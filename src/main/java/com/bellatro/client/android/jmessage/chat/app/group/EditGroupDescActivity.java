/*
 * Lets the user edit a group's description: it reads the group from the local chat database by the
 * id in the intent extra and sends the new text through the app service. On success the local copy
 * is updated and saved. A posted runnable then sends GroupDescEvent with the new description and
 * closes the screen. An id of 0 or -1, or a group missing from the database, closes the screen
 * right after setup.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.event.GroupDescEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改群聊说明
 */
public class EditGroupDescActivity extends AbstractBaseActivity {
	
	private long groupId;
	private ImGroupBean group;

	@ViewInject(R.id.input)
	private EditText descInput;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jmessage_chat_edit_group_desc);
		super.onCreate(savedInstanceState);
		
		// 0 is the default when the extra is absent, and the check below treats it as invalid.
		groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
		group = ChatDbHelper.getGroup(groupId);

		descInput.setHint(""); 
		if (group != null) {
			descInput.setText(group.mGroupDesc);
			// Puts the cursor after the current description so typing continues it.
			descInput.setSelection(group.mGroupDesc.length());
		}
		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_group_desc);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		// finish() does not end onCreate early; the views above are already set up when it is
		// called.
		if (groupId == 0 || groupId == -1 || group == null) {
			finish();
		}
	}

	@OnClick(R.id.button_submit)
	public void swtichSubmitClick(View v) {
		final String desc = descInput.getText().toString().trim();
		// Whitespace-only input trims to empty and is rejected before any request, so this screen
		// cannot set an empty description.
		if (StringUtils.isEmpty(desc)) {
			getActivityHelper().showToast(R.string.jmessage_chat_tips_group_desc_can_not_be_empty);
			return;
		}
		getActivityHelper().showProgressDialog(R.string.jmessage_chat_text_submiting);
		// The group name is sent unchanged together with the new description.
		getAppService().updateGroupInfo(groupId, group.mGroupName, desc, new ApiCallback() {
			
			public void handleResponse(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();
				if (result.isSuccess()) {
					// 更新我的群聊数据(缓存到数据库)
					group.mGroupDesc = desc;
					ChatDbHelper.saveGroup(group);
					getActivityHelper().showResponseMessage(result, R.string.jmessage_chat_text_submit_success);
					// Posting this callback runs run() through mHandler, which sends the update
					// event and then finishes the activity.
					mHandler.post(this);
				} else {
					getActivityHelper().showResponseMessage(result, R.string.jmessage_chat_text_submit_fail);
				}
			}
			
			@Override
			public void onError(Exception e) {
				getActivityHelper().dismissProgressDialog();
				getActivityHelper().showError(e);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) result, requestInfo);
			}
			
			@Override
			public void run() {
				// 发送更新我的群聊数据已完成的消息
				EventBus.getDefault().post(new GroupDescEvent(groupId, desc));
				finish();
			}
			
		});

	}
}
