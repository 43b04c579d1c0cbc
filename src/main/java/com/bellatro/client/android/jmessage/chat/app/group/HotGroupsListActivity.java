/*
 * Lists chat groups from the app service's hot-groups call in up to two sections, "recommended"
 * and "my groups", each headed by a title item built with ImGroupBean(String, int). loadData sends
 * the request, and its callback collects beans into a per-request list in handleResponse. The
 * callback then posts itself to mHandler, whose run fills the adapter and reports completion to
 * the AbstractListActivity base. Tapping a joined group opens its chat; tapping any other group
 * opens its intro page. Quit and update events for a listed group trigger a reload or a redraw.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.adapter.HotGroupListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.event.GroupQuitEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门群组列表界面
 */
public class HotGroupsListActivity extends AbstractListActivity {

	private HotGroupListAdapter adapter;
	/**
	 * Keeps the refresh flag of the latest loadData so that run knows whether to clear the adapter
	 * first.
	 */
	private boolean refreshing;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isDefaultLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		prepareForLaunchData(refreshing);
		// The page size of Integer.MAX_VALUE asks for everything at once, which matches load-more
		// being turned off above.
		getAppService().loadHotGroups(getPage(refreshing), Integer.MAX_VALUE, 0, new ApiCallback() {

			// Belongs to this request's callback and is emptied in onStart, so each request
			// rebuilds it from nothing.
			final ArrayList<ImGroupBean> groups = new ArrayList<ImGroupBean>();

			@Override
			public void onStart() {
				groups.clear();
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// Each collected bean, titles included, gets prepareDisplay with the application
				// context.
				for (ImGroupBean groupBean : groups) {
					groupBean.prepareDisplay(getApplicationContext());
				}
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object instance, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) instance, requestInfo);
			}

			public void handleResponse(ImResponse response, ServiceCallback.RequestInfo requestInfo) throws Exception {

				if (response.isSuccess()) {

					// Both keys are read as arrays with null defaults; a missing or empty array
					// adds nothing, not even its title.
					JSONArray recommendListArray = JSONUtils.getJSONArray(response.data, "recommendedList", null);
					JSONArray myListArray = JSONUtils.getJSONArray(response.data, "myGroupList", null);
					if (JSONUtils.isNotEmpty(recommendListArray)) {
						int titleColor = getResources().getColor(R.color.jmessage_chat_app_theme_color);
						// The orange theme replaces the default title color of the recommended
						// section.
						if (ChatAccountHelper.isOrangeTheme()) {
							titleColor = getResources().getColor(R.color.jmessage_chat_app_orange_theme_color);
						}

						groups.add(new ImGroupBean(
								getString(R.string.jmessage_chat_text_hot_groups_recommend_special_title), titleColor));

						groups.addAll(ImGroupBean.parseList(recommendListArray, false));
					}
					if (JSONUtils.isNotEmpty(myListArray)) {
						// On the main client, my groups go in front: addAll(0, list) and then
						// add(0, title) give [T_my, m1, m2, T_rec, r1]. Elsewhere they are
						// appended, giving [T_rec, r1, T_my, m1, m2].
						if (ChatAccountHelper.isMainClient()) {
							groups.addAll(0, ImGroupBean.parseList(myListArray, true));
							groups.add(0, new ImGroupBean(
									getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources()
											.getColor(R.color.gray)));
						} else {
							groups.add(new ImGroupBean(
									getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources()
											.getColor(R.color.gray)));
							groups.addAll(ImGroupBean.parseList(myListArray, true));
						}
					}

					// 兼容列表以 JSON 对象形式返回的情况
					JSONObject recommendGroup = JSONUtils.getJSONObject(response.data, "recommendedList", null);
					JSONObject myGroup = JSONUtils.getJSONObject(response.data, "myGroupList", null);

					if (JSONUtils.isNotEmpty(recommendGroup)) {
						int titleColor = getResources().getColor(R.color.jmessage_chat_app_theme_color);
						if (ChatAccountHelper.isOrangeTheme()) {
							titleColor = getResources().getColor(R.color.jmessage_chat_app_orange_theme_color);
						}
						groups.add(new ImGroupBean(
								getString(R.string.jmessage_chat_text_hot_groups_recommend_special_title), titleColor));

						groups.addAll(ImGroupBean.parseList(recommendGroup, false));
					}
					if (JSONUtils.isNotEmpty(myGroup)) {
						if (ChatAccountHelper.isMainClient()) {
							groups.addAll(0, ImGroupBean.parseList(myGroup, true));
							groups.add(0, new ImGroupBean(
									getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources()
											.getColor(R.color.gray)));
						} else {
							groups.add(new ImGroupBean(
									getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources()
											.getColor(R.color.gray)));
							groups.addAll(ImGroupBean.parseList(myGroup, true));
						}
					}
				}
				// Posted even for a failed response, so run still completes the load, with an
				// empty list.
				mHandler.post(this);
			}

			@Override
			public void run() {
				// 刷新时先清空已有数据
				if (refreshing) {
					// A refresh replaces the items; a non-refresh load appends to them.
					adapter.clearItems();
				}
				adapter.addItems(groups);
				adapter.notifyDataSetChanged();
				// Emptiness is judged on the collected list, where title items count, so any
				// section makes the load non-empty.
				notifyLaunchDataCompleted(refreshing, groups.isEmpty());

				if (refreshing) {
					// The new-group counter is reset on every refresh, and LoginStateEvent is
					// posted only when it was above zero before the reset.
					int count = getMessageCentre().getNewGroupCount();
					getMessageCentre().setNewGroupCount(0);
					// 计数清零前有新消息时发送通知
					if (count > 0) {
						EventBus.getDefault().post(new LoginStateEvent());
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		adapter = new HotGroupListAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(itemClickListener);

		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_hot_groups);
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().setRightButton(getString(R.string.jmessage_chat_text_group_apply_title), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HotGroupsListActivity.this, ApplyUserListActivity.class));
			}
		});
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Title items are also ImGroupBean entries, so they reach this same branch.
			ImGroupBean group = (ImGroupBean) parent.getItemAtPosition(position);
			if (group != null) {
				if (group.mIsJoined) {
					Intent intent = new Intent(HotGroupsListActivity.this, MessageListActivity.class);
					intent.putExtra("extra_longGroupId", group.mGroupId);
					intent.putExtra("extra_stringGroupName", group.mGroupName);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HotGroupsListActivity.this, GroupIntroInfoActivity.class);
					// This branch passes the id under "extra_intGroupId" along with the whole
					// bean, unlike the chat branch.
					intent.putExtra("extra_intGroupId", group.mGroupId);
					intent.putExtra("extra_beanGroupInfo", group);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 退出群消息处理
	 */
	public void onEventMainThread(GroupQuitEvent event) {
		// Ids of 0 and -1 are ignored; a full refresh is posted at most once, and only when the
		// group is in the list.
		if (event != null && event.groupId != 0 && event.groupId != -1) {
			// 找到对应的item
			for (ImGroupBean item : adapter.getItems()) {
				if (item != null && item.mGroupId == event.groupId) {
					postRefresh();
					break;
				}
			}
		}
	}

	/**
	 * 群信息更新消息处理
	 */
	public void onEventMainThread(GroupUpdateEvent event) {
		if (event != null && event.groupId != 0 && event.groupId != -1) {
			// 找到对应的item
			for (ImGroupBean item : adapter.getItems()) {
				if (item != null && item.mGroupId == event.groupId) {
					// Redraws the visible rows from the existing items without reloading data.
					getListView().invalidateViews();
					break;
				}
			}
		}
	}
}
