/*
 * Lists daily recommended users, keeps at most five of them, and submits the chosen ones. loadData
 * requests getDailyRecommendUsers and reports completion differently before and after initialized
 * is set. parseUserList counts the raw users, filters them and marks the survivors as chosen. The
 * confirm button requires a selection. If the profile is incomplete it opens
 * MeBasicInformationEditActivity with request code 252, and onActivityResult submits only when
 * that screen returns RESULT_OK.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quadavik.app.me.MeBasicInformationEditActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyRecommendUserListActivity extends RecommendUserListActivity {
	/** 确定监听 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The lengths of the chosen user ids and chosen contact ids are added together; a
			// total of zero means nothing is selected.
			if (adapter.getChoosedUserIds().length() + adapter.getChoosedContactIds().length() <= 0) {
				Toast.makeText(getApplicationContext(), R.string.text_product_min_choose_contact, Toast.LENGTH_LONG).show();
			}
			else if(getCurrentUser().getProfileCompleteness() < 5){
				Intent intent = new Intent(DailyRecommendUserListActivity.this,MeBasicInformationEditActivity.class);
				intent.putExtra("extra_is_recommend_user_list", true);
				startActivityForResult(intent, 252);
			}
			else if (getCurrentUser().best == -1) {
				Intent intent = new Intent(DailyRecommendUserListActivity.this,MeBasicInformationEditActivity.class);
				intent.putExtra("extra_is_recommend_user_list", true);
				startActivityForResult(intent, 252);
			}
			else {
				submitChoosedUsers();
			}
		}
	};
	
	@Override
	public void loadData(boolean isResumeCall) {
		// resultCount is reset here so that parseUserList sets it for this response.
		isRefresh = isResumeCall;
		resultCount = 0;
        prepareForLaunchData(isRefresh);
        getPage(isResumeCall);

		getAppService().getDailyRecommendUsers(new ApiCallback() {
			public void handleResult(JSONObject jo, ServiceCallback.RequestInfo ri) throws Exception {
				onDataLoaded(isRefresh, jo);
				
				// Once onCreate has finished, an empty response closes the screen through mHandler
				// and completion is reported with true. Before that, the flag passed is whether
				// the response was empty.
				if (initialized) {
					if (resultCount == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								DailyRecommendUserListActivity.this.finish();
							}
						});
					}
					
					// 通知完成
					notifyLaunchDataCompleted(isRefresh, true);
				}
				else {
					// 通知完成
					notifyLaunchDataCompleted(isRefresh, resultCount == 0);
				}
			}
			
			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo ri) throws Exception {
				// The result is cast to JSONObject, so any other result type throws
				// ClassCastException.
				handleResult((JSONObject) result, ri);
			}
		});
	}
	
	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject response) {
		// A missing Result object or userArray falls back to the empty defaults, giving
		// resultCount 0 instead of an exception.
		final JSONArray userArray = JSONUtils
				.getJSONArray(JSONUtils.getJSONObject(response, "Result",
						JSONUtils.EMPTY_JSONOBJECT), "userArray",
						JSONUtils.EMPTY_JSONARRAY);
		// Counts the raw array, before the current user is excluded and before the source-type and
		// size filtering below.
		resultCount = userArray.length();
		final ArrayList<UserAdapterBean> items = UserAdapterBean.parseList(this, userArray, false);

		List<UserAdapterBean> lastContactArray = UserAdapterBean.excludeUser(getCurrentUser(), items);

		// On refresh no previous list is passed; otherwise the adapter's current items are passed
		// so earlier selections carry over.
		final List lastUserArray = isRefresh ? null
				: (List) adapter.getItems();
		
		UserAdapterBean.mergeChoosedState(lastUserArray, lastContactArray, 0);
		
		// 最多预选5个，跳过来源类型为3和8的用户
		final List<UserAdapterBean> results = new ArrayList<UserAdapterBean>();
		// Users beyond the first five kept are dropped from the returned list, not merely left
		// unselected. Example: of eight users where the second has source type 3, the result is
		// users 1, 3, 4, 5 and 6.
		for (int index = 0; index < lastContactArray.size(); ++index) {
			final UserAdapterBean userBean = lastContactArray.get(index);
			if (userBean.mSourceType == 3
					|| userBean.mSourceType == 8
				|| results.size() >= 5) {
				continue;
			}
			results.add(userBean);
		}
		
		for (final UserAdapterBean userBean : results) {		
			userBean.mIsChoosedAtEditableOrChooseable = true;
		}
		return results;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 3;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 252:
			// Any other result code leaves the selection unsubmitted.
			if (resultCode == RESULT_OK) {
				submitChoosedUsers();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.reg_home_listview);
		
		super.onCreate(savedInstanceState);
		
		// 更新标题
		getNavigationBarHelper().titleView.setText(R.string.text_product_recommendation_contacts);
		// 接收启动时传入的string data
		String stringData = getIntent().getStringExtra("extra_stringData");
		// A parse failure is logged and an empty result leaves the adapter as it was. Only a
		// non-empty result replaces its contents.
		if (StringUtils.isNotEmpty(stringData)) {
			Collection<? extends UserAdapterBean> stringItems = null;
			try {
				stringItems = parseUserList(new JSONObject(stringData));
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
			if (stringItems != null && !stringItems.isEmpty()) {
				adapter.clear();
				adapter.addAll(stringItems);
				adapter.notifyDataSetChanged();
			}
		}

		confirmButton.setOnClickListener(confirmListener);
		// Set last, so only responses handled after this point take the finish-on-empty path in
		// loadData.
		initialized = true;
	}
}
