/*
 * Shows a paged list of users who have just joined. loadData asks the app service for one page,
 * and its callback hands the JSON to the inherited addUsersFromResult, which builds rows through
 * parseUserList below. Contact-change events go straight to the base class.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.quadavik.event.ContactChangeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刚刚加入的人，界面
 */
public final class JoinCastListActivity extends AbstractUserListActivity {
	private boolean refreshing;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().titleView.setText(R.string.text_just_join);
		getNavigationBarHelper().initLeftButton();
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void loadData(final boolean refresh) {
		// Kept in a field because the asynchronous callback reads it later to tell the base class
		// whether this page replaces or extends the list.
		refreshing = refresh;
		prepareForLaunchData(refreshing);
		getAppService().getJustJoinUserList(getPage(refreshing), new ApiCallback() {
			public void handleResult(JSONObject jsonResults, ServiceCallback.RequestInfo requestInfo) throws Exception {
				// The second argument is true only when this response added zero users.
				notifyLaunchDataCompleted(refreshing, addUsersFromResult(refreshing, jsonResults) == 0);
			};

			@Override
			public void onError(final Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(Object results, ServiceCallback.RequestInfo requestInfo) throws Exception {
				// The raw result is cast to JSONObject and routed through handleResult.
				this.handleResult((JSONObject) results, requestInfo);
			}
		});
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject jsonResults) throws JSONException {
		// A missing Result or UserArray falls back to empty JSON, so a reply without them yields
		// no users instead of failing on these lookups.
		JSONObject json = JSONUtils.getJSONObject(jsonResults, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray jsonArray = JSONUtils.getJSONArray(json, "UserArray", JSONUtils.EMPTY_JSONARRAY);
		return UserAdapterBean.fromJSONArray(this, jsonArray, false);
	}

	@Override
	public void onEventMainThread(ContactChangeEvent event) {
		super.onEventMainThread(event);
	}
}
