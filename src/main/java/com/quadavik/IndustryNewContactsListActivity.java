/*
 * Lists new contacts for an industry and city. The first rows can come from JSON passed in the
 * intent and parsed in onCreate without a request. Each loadData call sends one request whose
 * callback parses into `contacts` and then posts itself to mHandler to update the adapter. On a
 * refresh, the callback also broadcasts the raw result as a UserListEvent with code 2. Load-more
 * is off, so every request asks for page 1 with 20 users. Contact change events redraw the visible
 * rows.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ContactChangeEvent;
import com.quadavik.event.UserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserAdapterUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产业新扩人脉页面
 */
public class IndustryNewContactsListActivity extends AbstractListActivity {

	/**
	 * Never null after onCreate: an absent or empty extra becomes "". The same holds for city.
	 */
	public String industry;

	public String city;

	public int upDownValue;

	public String newContactsJson = "";

	public UserAdapterUtils contactsAdapter;

	/**
	 * Boxed flag set by loadData before loadContacts, and unboxed by both handleResult and run.
	 */
	public Boolean isRefresh;

	/**
	 * Shared between the callback's handleResult, which fills it, and its run, which copies it
	 * into the adapter.
	 */
	List<UserAdapterBean> contacts = new ArrayList<UserAdapterBean>();

	/**
	 * Both load-more switches are off, so only loadData starts a request and the page stays fixed.
	 */
	@Override
	protected boolean isDefaultLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	// 加载产业新增联系人数据
	public void loadContacts() {
		// The callback also serves as the Runnable posted to mHandler, so parsing and adapter
		// updates share one object.
		ApiCallback callback = new ApiCallback() {

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			public void handleResult(JSONObject result, RequestInfo requestInfo)
					throws Exception {
				// A missing "Result" or "userArray" falls back to empty values instead of throwing
				// at these lookups.
				JSONObject data = JSONUtils.getJSONObject(result, "Result",
						JSONUtils.EMPTY_JSONOBJECT);
				JSONArray array = JSONUtils.getJSONArray(data, "userArray",
						JSONUtils.EMPTY_JSONARRAY);

				// Cleared per response, so run adds only the users from this response.
				contacts.clear();
				contacts.addAll(UserAdapterBean.fromJSONArray(
						getMainActivity(), array, false));
				// 更新界面
				mHandler.post(this);
				// Only refresh results are broadcast, as event code 2 with the raw response text.
				if (isRefresh) {
					EventBus.getDefault(). post(new UserListEvent(2, result.toString()));
				}
			}

			@Override
			public void onFinish(Object result, RequestInfo requestInfo)
					throws Exception {
				handleResult((JSONObject) result, requestInfo);
			}

			@Override
			public void run() {
				// A refresh replaces the rows; otherwise the new users are appended.
				if (isRefresh) {
					contactsAdapter.clearItems();
				}
				contactsAdapter.addItems(contacts);
				contactsAdapter.notifyDataSetChanged();
				// Emptiness is judged from this response alone.
				notifyLaunchDataCompleted(isRefresh, contacts.isEmpty());
			}
		};
		// Fixed size 20 and page 1, with the up/down value from the intent; the default is 0.
		getAppService().getIndustryNewContacts(industry, city, 20, 1,
				upDownValue, callback);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void loadData(boolean refreshing) {
		// Stored before loadContacts so the callback sees the matching flag.
		isRefresh = refreshing;
		prepareForLaunchData(isRefresh);
		loadContacts();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.iu_new_contacts_activity);
		super.onCreate(savedInstanceState);

		industry = getIntent().getStringExtra(
				"extra_person_industry");
		city = getIntent().getStringExtra("extra_person_city");

		industry = StringUtils.isEmpty(industry) ? ""
				: industry;
		city = StringUtils.isEmpty(city) ? "" : city;
		upDownValue = getIntent().getIntExtra(
				"extra_up_down_val", 0);

		// The adapter takes the shared user, chat, contact and more-action listeners from the
		// activity helpers.
		contactsAdapter = new UserAdapterUtils(this, getListView());
		contactsAdapter.userActionListener = getActivityHelper().userActionListener;
		contactsAdapter.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
		contactsAdapter.contactActionListener = getActivityHelper().contactActionListener;
		contactsAdapter.moreActionListener = getActivityHelper().moreActionListener;
		setListAdapter(contactsAdapter);

		// 初始化其他视图
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);

		// 刷新导航栏
		postNavControlsInvalidate();

		// Preloaded JSON from the caller lets the list show without a request; malformed JSON is
		// reported through notifyLaunchDataFail.
		newContactsJson = getIntent().getStringExtra(
				"extra_iu_new_cotacts_list");
		if (StringUtils.isNotEmpty(newContactsJson)) {
			try {
				JSONObject response = new JSONObject(newContactsJson);
				// 解析新的联系人
				JSONObject data = JSONUtils.getJSONObject(response, "Result",
						JSONUtils.EMPTY_JSONOBJECT);
				JSONArray array = JSONUtils.getJSONArray(data, "userArray",
						JSONUtils.EMPTY_JSONARRAY);
				
				contacts.addAll(UserAdapterBean
						.fromJSONArray(getMainActivity(), array, false));
				contactsAdapter.addItems(contacts);
				contactsAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				notifyLaunchDataFail(e);
			}		
		}
	}
	
	/**
	 * Redraws every visible row so contact changes show without reloading data.
	 */
	public void onEventMainThread(final ContactChangeEvent event) {
		if (event != null) {
			getListView().invalidateViews();
		}
	}

	/**
	 * 刷新导航栏菜单项目
	 */
	public final void postNavControlsInvalidate() {
		// Note:导航栏
		getNavigationBarHelper().initControls();
		// The title is set after initControls, and the right control is hidden so the bar shows no
		// right-hand action.
		getNavigationBarHelper().titleView
				.setText(R.string.text_iu_new_contacts);
		getNavigationBarHelper().rightControl.setVisibility(View.INVISIBLE);
	}
}
