/*
 * Shows the news links of one website for one industry, chosen through intent extras, as a paged
 * list. loadData requests a page through the news service, turns the "links" array of the reply
 * into adapter beans, and then updates the adapter on mHandler, clearing it first when this is a
 * refresh.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IndustryNewsListAdapter;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网址资讯
 */
public class SiteNewsTimeLineActivity
		extends
			AbstractListActivity {

	private String siteName;
	private int siteId;
	public int industryId;
	private boolean isRefreshing;
	public IndustryNewsListAdapter newsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// Defaults apply when the caller leaves the extras out: industry -1 and site 1.
		industryId = getIntent().getIntExtra("extra_industryId", -1);
		siteId = getIntent().getIntExtra("extra_siteId", 1);
		siteName = getIntent().getStringExtra("extra_site_name");
		
		// The title is set from the caller's site name, so it is empty when no name was passed.
		getNavigationBarHelper().titleView.setText(siteName);
		getNavigationBarHelper().init();
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
		
		newsAdapter = new IndustryNewsListAdapter(this,getListView());
		setListAdapter(newsAdapter);

		// 列表
		getListView().setOnItemClickListener(getActivityHelper().newsItemClickListener);
	}

	@Override
	public void loadData(boolean refresh) {
		isRefreshing = refresh;
		
		prepareForLaunchData(isRefreshing);
		
		// getPage gives the page number for this call, based on whether it is a refresh or a load
		// of the next page.
		getNewsAppService().doGetSiteNews(industryId,siteId,0,getPage(isRefreshing),new ApiCallback() {

			final ArrayList<IndustryNewsAdapterBean> newsList = new ArrayList<IndustryNewsAdapterBean>();

			public void handleResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo) throws Exception {

				final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

				// Takes the industry id from the reply when it has one, otherwise keeps the
				// current value, and later pages use the id the server returned.
				industryId = JSONUtils.getInt(result, "industryId", industryId);

				// 资讯链接
				JSONArray itemJSONArray = JSONUtils.getJSONArray(result, "links", JSONUtils.EMPTY_JSONARRAY);

				newsList.clear();
				newsList.addAll(IndustryNewsAdapterBean.fromJSONArray(itemJSONArray));

				// 重新设置数据
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// 清空原数据
						if (isRefreshing) {
							// Clearing happens inside the posted runnable, so on a refresh the old
							// rows stay visible until the new data has arrived.
							newsAdapter.clearItems();
						}
						
						newsAdapter.addItems(newsList);
						newsAdapter.notifyDataSetChanged();
						
						// Passes whether this page was empty, which tells the base class that no
						// more data came back.
						notifyLaunchDataCompleted(isRefreshing, newsList.isEmpty());

					}
				});

			}
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((JSONObject) o, requestInfo);
			}
		});
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text__no_have_data);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
}
