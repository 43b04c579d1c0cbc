/*
 * Lists users asking to join groups, loaded in pages of 20, and lets the current user accept or
 * reject each application. loadData fetches a page and passes the raw JSON response to
 * appendUsers, and parseUserList reads users from the data array inside the Result object. Accept
 * and reject share applyClickListener. A successful server update posts ApplyStatusEvent, whose
 * handler here finds the row by application id and redraws it. NewApplyEvent refreshes the list
 * when the user is near the top and nothing is loading, and otherwise shows a toast.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.UserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.jmessage.chat.event.ApplyStatusEvent;
import com.bellatro.client.android.jmessage.chat.event.NewApplyEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群列表
 */
public class ApplyUserListActivity extends AbstractUserListActivity {
	
	private boolean refreshing;

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject jResponse) throws JSONException {
		// EMPTY_JSONOBJECT and EMPTY_JSONARRAY are the fallback values for the Result object and
		// its data array.
		return UserAdapterBean.fromJsonArray(this, JSONUtils.getJSONArray(JSONUtils
				.getJSONObject(jResponse, "Result", JSONUtils.EMPTY_JSONOBJECT), "data",
				JSONUtils.EMPTY_JSONARRAY), false);
	}

	@Override
	public void loadData(boolean forceFirstPage) {
		refreshing = forceFirstPage;
		prepareForLaunchData(refreshing);//load-initailze-data-first-流程,最先被调用
		getAppService().getGroupApplyUsers(getPage(refreshing), 20, new ApiCallback() {
			
			public void handleResponse(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
				// The page counts as empty when appendUsers reports 0 users, and that goes as the
				// second flag to notifyLaunchDataCompleted.
				notifyLaunchDataCompleted(refreshing, appendUsers(refreshing, result.jsonResponse) == 0);
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) result, requestInfo);
			}
			
		});
	}
	
	/**
	 * Tapping the title reloads the list, but only when no load is under way, so requests do not
	 * overlap.
	 */
	private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!isLoading()) {
				postRefresh();
			}
		}
	};

	/**
	 * 同意 (the row's action button) or 拒绝 (its more button) of an application: the server sets its state, then
	 * ApplyStatusEvent redraws the row.
	 */
	private final View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the tapped view carrying its row bean under R.id.tag_bean.
			final UserAdapterBean bean = (UserAdapterBean) v.getTag(R.id.tag_bean);
			// Status 1 for the action button, 2 for any other view, here the more button; for
			// example, tapping button_action on application 42 sends (42, 1).
			final int status = v.getId() == R.id.button_action ? 1 : 2;
			getAppService().updateGroupApplyStatus(bean.mApplyId, status, new ApiCallback() {

				@Override
				public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
					if (((ImResponse) result).isSuccess()) {
						// The row is not changed here; onEventMainThread(ApplyStatusEvent) updates
						// it when this event arrives.
						EventBus.getDefault().post(new ApplyStatusEvent(bean.mApplyId, status));
					} else {
						getActivityHelper().showResult((ImResponse) result, R.string.jmessage_chat_text_operate_failure);
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		// Both buttons share one listener, which tells them apart by view id.
		mAdapter.actionClickListener = applyClickListener;
		mAdapter.optionClickListener = applyClickListener;

		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_group_apply_title);
		getNavigationBarHelper().titleView.setOnClickListener(refreshClickListener);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		return true;
	}
	
	@Override
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_group_apply_list_empty);
	}

	@Override
	public void onEventMainThread(UserListEvent event) {
		super.onEventMainThread(event);
	}

	public void onEventMainThread(NewApplyEvent event) {
		if (event != null) {
			// Positions 0 and 1 count as the top; lower down the list is not reloaded, so the user
			// keeps their place and a toast announces the new application.
			if ((getListView().getFirstVisiblePosition() <= 1) && !isLoading()) {
				postRefresh();
			}else{
				getActivityHelper().showToast(R.string.jmessage_chat_tips_new_apply_group_in_coming);
			}
		}
	};

	public void onEventMainThread(ApplyStatusEvent event) {
		// An applyId of 0 is ignored; only the first row with a matching id is updated, and
		// invalidateViews redraws the visible rows so its new status shows.
		if (event != null && event.applyId != 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				Object item = mAdapter.getItem(i);
				if (item instanceof UserAdapterBean && ((UserAdapterBean) item).mApplyId == event.applyId) {
					((UserAdapterBean) item).mApplyStatus = event.applyStatus;
					getListView().invalidateViews();
					break;
				}
			}
		}
	}

}
