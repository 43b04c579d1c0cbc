/*
 * Lists a group's members in pages of 20, using the paging machinery of AbstractUserListActivity.
 * loadData requests a page for groupId, and the callback passes the raw JSON to fillUserList,
 * which parses it from Result.data through parseUserList. The title shows the member count from
 * the local chat database when the group is cached. A successful GroupJoinEvent triggers a refresh
 * when the current user is among the cached users.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.quadavik.event.ContactChangeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.jmessage.chat.adapter.GroupMemberListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.event.GroupJoinEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.AppService;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表
 */
public class GroupMemberListActivity extends AbstractUserListActivity {
	/**
	 * Holds the refresh flag of the latest loadData so the callback reports against it.
	 */
	private boolean refreshing;

	public long groupId;

	/** The member rows (checkable for RemoveGroupMemberListActivity) and the checked members' uids. */
	protected GroupMemberListAdapter memberAdapter;
	protected final HashSet<Long> selectedUids = new HashSet<Long>();

	@Override
	protected void setupHeaderView() {
		// Wraps the adapter built so far in a GroupMemberListAdapter and stores it in both fields,
		// so the base list and subclasses use the same instance.
		mAdapter = memberAdapter = new GroupMemberListAdapter(this, getListView(), mAdapter);
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
		// A missing Result object or data array falls back to empty JSON, which yields an empty
		// list rather than an exception.
		return UserAdapterBean.fromJSONArray(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT),
				"data", JSONUtils.EMPTY_JSONARRAY), false);
	}

	public int getPageSize() {
		return 20;
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		prepareForLaunchData(refreshing);
		getAppService().getGroupMembers(groupId, getPage(refreshing), getPageSize(), new ServiceCallback() {

			@Override
			public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) result, requestInfo);
			}

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			public void handleResponse(ImResponse response, RequestInfo requestInfo) throws Exception {
				int size = fillUserList(refreshing, response.json);
				// The second argument is true only when this page parsed to zero rows.
				notifyLaunchDataCompleted(refreshing, size == 0);
			}
		});
	}

	public int getLayoutResId() {
		return R.layout.listview;
	}

	@Override
	public void onEventMainThread(ContactChangeEvent event) {
		super.onEventMainThread(event);
	}

	public void onEventMainThread(GroupJoinEvent event) {
		// 增加时候的通知
		if (event == null || !event.success) {
			return;
		}
		// Refreshes at most once: the loop stops at the first cached user whose uid matches the
		// current user's.
		for (UserAdapterBean userAdapterBean : AppService.getCachedUsers()) {
			if (userAdapterBean.getUid() == this.getCurrentUser().uid) {
				this.postRefresh();
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is missing.
		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().titleView.setText(R.string.text_group_member);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		// For example, a cached group with mMemberCount 12 gets the member title followed by
		// (12人); without a cached group the plain title stays.
		ImGroupBean bean = ChatDbHelper.getGroup(groupId);
		if (bean != null) {
			getNavigationBarHelper().titleView.setText(getString(R.string.text_group_member) + "(" + bean.mMemberCount + "人)");
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

}
