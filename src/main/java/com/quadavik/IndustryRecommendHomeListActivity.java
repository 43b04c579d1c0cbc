/*
 * Shows users recommended for the current user's industry, 20 per page, with a button that goes to
 * MainActivity and clears the activities above it. parseUsers filters the server's users against
 * the current user and applies cached user data only on load-more. resultCount holds the raw array
 * length before filtering, so emptiness reported to the base class follows the server result, not
 * the filtered list. The static currentInstance exposes the live screen and is cleared on destroy.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadavik.event.ContactChangeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产业推荐用户列表
 * 
 * @see MainActivity
 */
public class IndustryRecommendHomeListActivity extends AbstractUserListActivity {
	/**
	 * Points at the running screen from onCreate until onDestroy; otherwise it is null.
	 */
	public static AbstractBaseActivity currentInstance;
	
	private Button homeListButton;
	
	private boolean isRefresh;
	
	private int resultCount;
	
	@Override
	public Collection<? extends UserAdapterBean> parseUsers(final JSONObject response) throws JSONException {
		// 获取用户数量
		JSONObject Result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArray = JSONUtils.getJSONArray(Result, "userArray", JSONUtils.EMPTY_JSONARRAY);
		// Counted before filtering: 20 users returned with 3 filtered out still gives 20, so the
		// page is not reported empty.
		resultCount = userArray.length();
		final List<UserAdapterBean> UserPersonAdapterBeans = UserAdapterBean.fromJSONArray(this, userArray, false);
		
		final List<UserAdapterBean> result_people = UserAdapterBean.filterUsers(getCurrentUser(), UserPersonAdapterBeans);
		
		// A refresh passes no cache; load-more applies the shared user cache to the filtered
		// users.
		UserAdapterBean.applyUserCache(isRefresh ? null : (List) ServiceCallback.getUserCache(), result_people, 0);
		
		return result_people;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void loadData(final boolean refreshing) {
		isRefresh = refreshing;
		// Reset before each request so a failed or empty parse cannot leave an old count behind.
		resultCount = 0;
		prepareForLaunchData(isRefresh);

		getAppService().getIndustryRecommendUsers(getCurrentUser().personIUCode, getPage(isRefresh),
				20, 0, new ApiCallback() {
					@Override
					public void onError(Exception ex) {
						notifyLaunchDataFail(ex);
					}
					
					public void handleResult(final JSONObject result, RequestInfo requestInfo) throws Exception {
						appendUsers(isRefresh, result);
						// Emptiness comes from the raw count that parseUsers set during
						// appendUsers.
						notifyLaunchDataCompleted(isRefresh, resultCount == 0);
					}

					@Override
					public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
						handleResult((JSONObject) result, requestInfo);
					}
				});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.setContentView(R.layout.home_listview);
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so currentInstance only ever points at a created screen.
		currentInstance = this;
		
		getNavigationBarHelper().titleView.setText(R.string.text_index_friend_recommend);
		// Note:导航栏
		getNavigationBarHelper().initControls();
		getNavigationBarHelper().rightControl.setVisibility(View.INVISIBLE);
		
		homeListButton = (Button) findViewById(R.id.home_list_button);
		homeListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				EventTracker.onEvent(IndustryRecommendHomeListActivity.this, "FinishRegistration");
				
				final Intent intent = new Intent(IndustryRecommendHomeListActivity.this,
						MainActivity.class);
				// If MainActivity is already in the task, the activities above it, this one
				// included, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startFadeActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after the base teardown so the static field no longer holds the destroyed
		// activity.
		currentInstance = null;
	}
	
	@Override
	public void onEventMainThread(final ContactChangeEvent event) {
		super.onEventMainThread(event);
	}
}
