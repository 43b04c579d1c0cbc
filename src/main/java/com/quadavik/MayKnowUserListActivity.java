/*
 * Lists people the user may know, page by page, and shows an empty-state view when there are none.
 * The first page can arrive as JSON in extra_firstPageUserListData and is shown without a request;
 * later pages come from getMayKnowUserList. Each response's param is stored in recommendParam,
 * sent with the next page request and copied onto every row. After creation, a background check
 * treats an empty local contact list as missing contacts access and offers the app settings.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ContactChangeEvent;
import com.quadavik.event.UserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class MayKnowUserListActivity extends AbstractUserListActivity {
	private boolean refreshing;
	/**
	 * Server-supplied paging state: it starts empty, becomes "{}" on refresh and is replaced by
	 * each parsed response's param.
	 */
	private String recommendParam = "";

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected View getDefaultEmptyView() {
		return createDefaultEmptyView(true, R.drawable.image_tuijianrenmai, true, R.string.not_may_know_user, false, -1, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().titleView.setText(R.string.text_recommended_contacts);
		getNavigationBarHelper().initLeftButton();
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
		
		// 第一页数据
		loadFirstPageFromIntent();
		
		// 检查通信录权限
		checkContactsPermission();
	}
	
	private final void loadFirstPageFromIntent() {
		final String firstPageUserListData = getIntent().getStringExtra("extra_firstPageUserListData");
		if(StringUtils.isNotEmpty(firstPageUserListData)) {
			final JSONObject jsonResults = JSONUtils.newJSONObject(firstPageUserListData);
			if(JSONUtils.isNotEmpty(jsonResults)) {
				// Handled as a refresh of page one, as loadData would; the value getPage returns
				// is not used here.
				refreshing = true;
				getPage(refreshing);
				final Collection<? extends UserAdapterBean> userList = parseUserList(jsonResults);
				mAdapter.addItems(userList);
				// Reads a top-level param, falling back to the value parseUserList took from
				// Result.
				recommendParam = JSONUtils.getString(jsonResults, "param", recommendParam).trim();
				for (UserAdapterBean userAdapterBean : userList) {
					userAdapterBean.mSpecialRecommendParam = new String(recommendParam);
				}
				
				notifyLaunchDataCompleted(refreshing, mAdapter.isEmpty());
			}
		}
	}
	
	/**
	 * 检查通信录权限
	 */
	private void checkContactsPermission() {
		getAppService().runOnBackstageThread(new Runnable(){
			final Runnable permissionDialogTask = new Runnable() {
				@Override
				public void run() {
					// Skipped if the activity is already finishing when the posted task runs.
					if(!isFinishing()) {
						new ConfirmDialogBuilder(getMainActivity())
						.withMessage(R.string.contacts_permission_hint)
						.withPositiveButton(R.string.accredit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(getActivityHelper().getAppSettingsIntent());
							}
						})
						.withNegativeButton(R.string.text_skip, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).withButtonTextColor(getResources().getColor(R.color.light_blue_color))
						.show();
					}
				}
			};
			@Override
			public void run() {
				// The contact read runs off the main thread, and only the dialog is posted back
				// through mHandler.
				if (JSONUtils.isEmpty(getAppService().getLocalContacts(null))) {
					mHandler.post(permissionDialogTask);
				}
			}
		});
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject jsonResults) {
		JSONObject json = JSONUtils.getJSONObject(jsonResults, "Result", JSONUtils.EMPTY_JSONOBJECT);
		recommendParam = JSONUtils.getString(json, "param", recommendParam).trim();

		final Collection<? extends UserAdapterBean> userList;
		// A dataSize of 0 or less, or a missing one, returns an empty list without reading data.
		if (JSONUtils.getInt(json, "dataSize", 0) <= 0) {
			userList = new ArrayList<UserAdapterBean>(0);
		} else {
			final JSONArray jsonArray = JSONUtils.getJSONArray(json, "data", JSONUtils.EMPTY_JSONARRAY);
			final ArrayList<UserAdapterBean> tmpUserList = new ArrayList<UserAdapterBean>();
			if (jsonArray != null) {
				int count = jsonArray.length();
				for (int i = 0; i < count; ++i) {
					final JSONObject userJson = jsonArray.optJSONObject(i);
					// Entries that are not objects, or that lack a non-empty userInfo object, are
					// skipped.
					if(!JSONUtils.isNotEmpty(userJson)){
						continue;
					}
					final JSONObject userInfoJson = JSONUtils.getJSONObject(userJson, "userInfo", null);
					if (!JSONUtils.isNotEmpty(userInfoJson)) {
						continue;
					}
					final UserAdapterBean userAdapterBean = new UserAdapterBean(this, userJson, true);
					// Any non-null machAuth value, whatever its content, marks the user as
					// company-authenticated.
					if (! userJson.isNull("machAuth")) {
						userAdapterBean.mIsCompanyAuth = true;
					}
					// Rows without a Chinese name are dropped, so the returned count can be lower
					// than the array length.
					if(StringUtils.isNotEmpty(userAdapterBean.mChineseName)) {
						tmpUserList.add(userAdapterBean);
					}
				}
			}
			userList = tmpUserList;
			for (UserAdapterBean userAdapterBean : userList) {
				// Each row gets its own String copy of the param current at parse time.
				userAdapterBean.mSpecialRecommendParam = new String(recommendParam);
			}
		}
		return userList;
	}

	@Override
	public void loadData(final boolean refresh) {
		refreshing = refresh;
		if(refreshing) {
			// A refresh restarts the server paging state from "{}" before the page-one request.
			recommendParam = "{}";
		}
		prepareForLaunchData(refreshing);
		getAppService().getMayKnowUserList("user", getPage(refreshing), recommendParam, new ApiCallback() {
			public void handleResult(JSONObject jsonResults, ServiceCallback.RequestInfo requestInfo) throws Exception {
				int resultCount = addUsersFromResult(refreshing, jsonResults);
				notifyLaunchDataCompleted(refreshing, resultCount == 0);
				if (refreshing) {
					// After a refresh, the raw first-page JSON is posted on the EventBus.
					EventBus.getDefault().post(new UserListEvent(4, jsonResults.toString()));
				}
			};

			@Override
			public void onError(final Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(Object results, ServiceCallback.RequestInfo requestInfo) throws Exception {
				this.handleResult((JSONObject) results, requestInfo);
			}
		});
	}

	@Override
	public void onEventMainThread(ContactChangeEvent event) {
		// Only redraws the visible rows and does not pass the event on to the base class.
		if(event != null) {
			getListView().invalidateViews();
		}
	}

}
