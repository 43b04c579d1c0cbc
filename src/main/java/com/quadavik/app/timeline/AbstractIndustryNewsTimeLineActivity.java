/*
 * Shows paged news of one type for an industry. onCreate builds the adapter, hooks the helper's
 * news click listener and calls initHeaderView before setListAdapter. loadData fetches a page for
 * currentIndustryCode and getNewsType, then hands the beans to the UI thread. There a refresh
 * clears the rows first and calls loadAdBanners after adding the new ones. Both hooks are empty
 * here and are overridable; initHeaderView is package-private, so only subclasses in this package
 * can override it.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;

import com.bellatro.client.android.adapter.IndustryNewsListAdapter;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;

import java.util.Collection;

import org.json.JSONObject;

/**
 * The news of an industry (currentIndustryCode) of one type (getNewsType(): 1 industry news, 2
 * quoted prices), paged; a news row opens its link. The subclass sets its layout before
 * super.onCreate; initHeaderView adds list headers; a refresh also loads the ads (loadAdBanners).
 */
public abstract class AbstractIndustryNewsTimeLineActivity extends AbstractListActivity {

    protected String currentIndustryCode;
    protected IndustryNewsListAdapter newsAdapter;

    public abstract int getNewsType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsAdapter = new IndustryNewsListAdapter(this, getListView());
        getListView().setOnItemClickListener(getActivityHelper().newsItemClickListener);
        // Headers go in before setListAdapter, the order older ListView versions require for
        // addHeaderView.
        initHeaderView();
        setListAdapter(newsAdapter);
    }

    void initHeaderView() {
    }

    public void loadAdBanners() {
    }

    @Override
    public void loadData(final boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        // A null industry code is sent as an empty string.
        getAppService().getIndustryNews(currentIndustryCode == null ? "" : currentIndustryCode, getNewsType(), getPage(isRefresh),
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                        final Collection<IndustryNewsAdapterBean> news = IndustryNewsAdapterBean.fromJSONArray(
                                json.getJSONObject("Result").optJSONArray("newsArray"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isRefresh) newsAdapter.clearItems();
                                newsAdapter.addItems(news);
                                newsAdapter.notifyDataSetChanged();
                                // Ads reload only on a refresh, after the new rows are in, not
                                // when a further page is appended.
                                if (isRefresh) loadAdBanners();
                            }
                        });
                        // An empty page counts as the last. If onFinish runs off the UI thread,
                        // this can run before the posted rows are shown.
                        notifyLaunchDataCompleted(true, news.isEmpty());
                    }

                    @Override
                    public void onError(Exception e) {
                        notifyLaunchDataFail(e);
                    }
                });
    }
}
