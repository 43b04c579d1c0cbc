/*
 * Shows pages of headline push messages fetched from the app service, 20 per page, and opens a
 * tapped message in the web news screen while marking it read on the server. loadData stores the
 * refresh flag and starts the request. Its callback parses the items and then posts itself to
 * mHandler, so its run() fills the adapter. A refresh also sets the headline unread count to zero
 * and posts LoginStateEvent.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.client.android.adapter.SqtNewsMessageAdapter;
import com.bellatro.client.android.adapterbean.ChatSqtNewsMessageAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

/**
 * 头条推送消息列表 Activity.
 */

public class SqtNewsMessageListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

	private SqtNewsMessageAdapter adapter;

	/**
	 * Set from forceFirstPage at the start of every load and read again when the response arrives,
	 * so a second loadData call before that changes how the first response is applied.
	 */
	private boolean refreshing;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void loadData(final boolean forceFirstPage) {

		refreshing = forceFirstPage;
		
		prepareForLaunchData(refreshing);//load-initailze-data-first-流程,最先被调用
		
		getAppService().getSqtNewsMessages(getPage(refreshing), 20, new ApiCallback() {
			
			// Holds one response's items between handleResponse and run; it is cleared first on
			// each response.
			private final ArrayList<ChatSqtNewsMessageAdapterBean> items = new ArrayList<ChatSqtNewsMessageAdapterBean>();

			public void handleResponse(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
				items.clear();
				if (result.isSuccess()) {
					items.addAll(ChatSqtNewsMessageAdapterBean.fromJson(result.data));
				}else{
					// On failure items stays empty, yet run() is still posted, so a failed refresh
					// leaves an empty list and reports an empty page.
					getActivityHelper().showResponseMessage(result, R.string.text_load_failure);
				}
				// Only a first-page load resets the unread headline count, and only when it is
				// above zero; the event on the default EventBus lets subscribers see the change.
				if (refreshing && getMessageCentre().getSqtNewsUnreadCount() > 0) {
					getMessageCentre().setSqtNewsUnreadCount(0);
					EventBus.getDefault().post(new LoginStateEvent());
				}
				// The callback is itself a Runnable; posting it to mHandler runs the adapter
				// update in run() through that handler.
				mHandler.post(this);
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) result, requestInfo);
			}
			
			@Override
			public void run() {
				// A refresh replaces the rows, while a later page is appended; the second flag
				// tells whether this page brought no items.
				if (refreshing) {
					adapter.clearItems();
				}
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
				notifyLaunchDataCompleted(refreshing, items.isEmpty());
			}
			
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		adapter = new SqtNewsMessageAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);

		getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_news_headlist);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);

		if (item != null && item instanceof ChatSqtNewsMessageAdapterBean) {
			ChatSqtNewsMessageAdapterBean messageBean = (ChatSqtNewsMessageAdapterBean) item;
			Intent intent = new Intent(getMainActivity(), WebNewsActivity.class);
			intent.putExtra("extra_industyId", messageBean.mInId);
			intent.putExtra("extra_siteId", messageBean.mWebSiteId);
			// Plate id is always 0 for news opened from this list.
			intent.putExtra("extra_plateId", 0);
			intent.putExtra("extra_newsId", messageBean.mSid);
			startActivity(intent);
			
			// Marked read after the news screen starts, with no callback, so the result is not
			// checked; mId is narrowed to int by the cast.
			getAppService().markSqtNewsMessageRead((int) messageBean.mId, null);
		}
	}

}
