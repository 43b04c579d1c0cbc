/*
 * Shows a paged list of news items for one industry, site and plate, with pull-to-refresh for page
 * 1 and a footer or scroll-to-bottom trigger for later pages. launchData first fills the adapter
 * from any cached JSON for the requested page, then asks the news service for that page and hands
 * it a NewsListDataCallback. The callback posts its UI changes through mHandler and swaps the
 * cached preview items for the fresh ones. The page counter, the mDataIsLoading flag and
 * mSpareCacheAdapterDatas are shared between the fragment and its callbacks. Instances come from
 * newInstance so the three ids are set before onCreate and onCreateView run.
 */
package com.bellatro.client.android.news.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.bellatro.android.errors.ServiceException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.news.service.NewsAppService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.widget.NewsAdapter.NewsAdapterBean;
import com.bellatro.client.android.news.widget.PullToRefreshListView.OnRefreshListener;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsPlateFragment extends Fragment {

    private int industryId;
    private int siteId;
    private int plateId;
    private PullToRefreshListView mListView;
    private View mFootView;
    private View mEmptyView;
    /**
     * Number of the next page to request; it starts at 1 and is increased in onFinish.
     */
    private int page;

    private String mRrefreshUpdatedText;
    private final Handler mHandler = new Handler();
    private NewsAdapter mAdapter;
    /**
     * Set in launchData and cleared in onComplete, so only one request is outstanding at a time.
     */
    private boolean mDataIsLoading;

    /**
     * Maps a page number to the items shown from that page's cache during a load-more. They are
     * removed when the live page arrives, so the page is not listed twice.
     */
    protected final SparseArray<Collection<? extends NewsAdapterBean>> mSpareCacheAdapterDatas = new SparseArray<Collection<? extends NewsAdapterBean>>();

    /**
     * One instance per request; isrefresh decides whether progress is shown in the pull header or
     * in the footer.
     */
    private class NewsListDataCallback implements ServiceCallback<JSONObject> {
        /**
         * Holds the items parsed in onFinish until the posted runnable adds them to the adapter.
         */
        private final List<NewsAdapterBean> newsCaches = new ArrayList<NewsAdapterBean>();
        private boolean isrefresh;
        public NewsListDataCallback(boolean isrefresh) {
            this.isrefresh = isrefresh;
        }

        /**
         * For example, industry 3, site 7, plate 2 and page 1 give "content/3-7-2-1".
         */
        private String getCacheFileName(int page) {
            return "content/" + industryId + "-" + siteId + "-" + plateId + "-" + page;
        }

        /**
         * Returns null when there is no cache, when it is empty, or when it cannot be decoded or
         * parsed; any exception is swallowed.
         */
        JSONObject getCache(int page) {
            String cacheFileName = getCacheFileName(page);
            byte[] cache = getNewsAppService().getCache(cacheFileName);
            if(cache != null && cache.length > 0) {
                try {
                    return new JSONObject(new String(cache, "utf-8"));
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Returns -1 when the service gives no file; the caller only uses values above 0.
         */
        long getCacheFileLastModified(int page) {
            String cacheFileName = getCacheFileName(page);
            File f = getNewsAppService().getCacheFile(cacheFileName);
            return f != null ? f.lastModified() : -1;
        }

        @Override
        public void onCache(JSONObject cache, RequestInfo p2) throws Exception {
        }

        @Override
        public void onComplete() {
            // Clears the flag directly rather than through the handler, so a new load can start
            // before posted UI work has run.
            mDataIsLoading = false;
        }

        @Override
        public void onError(final Exception e) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Skips view updates once the fragment has lost its activity, because the
                    // views may no longer be shown.
                    if (!isDetached() && getActivity() != null) {

                        if (isrefresh) {//刷新
                            mListView.onRefreshComplete();
                        } else {
                            mFootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                            TextView t = ((TextView)mFootView.findViewById(R.id.ask_for_more));
                            t.setText(R.string.text_click_load_more);
                        }
                        if (e instanceof ServiceException) {
                        }
                    }
                }
            });
            LogUtils.printStackTrace(e);
        }

        @Override
        public void onFinish(JSONObject object, RequestInfo requestInfo) throws Exception {
            // Runs before page++, so the cache is saved under the page that was just fetched.
            saveCacheFlag(page, requestInfo);
            page++;
            newsCaches.clear();
            newsCaches.addAll(parseNewsArray(object));
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!isDetached() && getActivity() != null) {

                        if (isrefresh) {//刷新的情况下
                            // A refresh drops everything, including items shown from the page-1
                            // cache.
                            mAdapter.clear();
                        }
                        // page was already increased above, so this recovers the fetched page; a
                        // load-more of page 3 leaves page at 4 and removes the preview stored
                        // under 3.
                        final int pageIndex = page - 1;
                        mAdapter.removeAll(mSpareCacheAdapterDatas.get(pageIndex));
                        mSpareCacheAdapterDatas.remove(pageIndex);
                        mAdapter.addAll(newsCaches);
                        mAdapter.notifyDataSetChanged();

                        mListView.onRefreshComplete(mRrefreshUpdatedText + currentTimestamp(System.currentTimeMillis()));

                        // The footer and its scroll listener are added only after a refresh
                        // succeeds, and only once, so no later page can be requested before page 1
                        // has loaded.
                        if(isrefresh) {
                            if (mListView.getFooterViewsCount() == 0) {
                                mListView.addFooterView(mFootView, null, true);
                                mListView.setOnScrollListener(scrollToBottomLoadMoreListener);
                            }
                        } else {
                            mFootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                            TextView t = ((TextView)mFootView.findViewById(R.id.ask_for_more));
                            t.setText(R.string.text_click_load_more);
                        }
                        // rc is the total reported by the server. With rc 40 and two pages of 20,
                        // the count reaches 40 and the footer and listener are removed, so no
                        // further pages are requested.
                        if(rc != -1 && mAdapter.getCount() >= rc) {
                            if(mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(mFootView);
                                mListView.setOnScrollListener(null);
                            }
                        }
                        if(mAdapter.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onStart() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Unlike the other callbacks, this only checks isDetached and not getActivity.
                    if (!isDetached()) {

                        if (isrefresh) {//刷新
                            mListView.prepareForRefresh();
                        } else {
                            mFootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
                            TextView t = ((TextView)mFootView.findViewById(R.id.ask_for_more));
                            t.setText(R.string.text_loading);
                        }
                    }
                }
            });
        }

        /**数据总个数 -1就是扫描不到toatl*/
        int rc;

        /**
         * A missing "Result" or "links" falls back to empty defaults and gives an empty
         * collection. As a side effect, rc is overwritten, including when parsing cached data, and
         * is -1 when absent.
         */
        Collection<? extends NewsAdapterBean> parseNewsArray(JSONObject obj) throws JSONException {
            JSONObject resultObj = JSONUtils.getJSONObject(obj, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray newsArray = JSONUtils.getJSONArray(resultObj, "links",  JSONUtils.EMPTY_JSONARRAY);
            rc = JSONUtils.getInt(resultObj, "rc", -1);
            return NewsAdapterBean.convert(getNewsAppService(), industryId, siteId, plateId, newsArray);
        }

        /**
         * Only pages 1 to 5 are cached, and only when the response carries data with a positive
         * cacheExpiry. Page 1's file time is set to now so that launchData can show it as the last
         * update time.
         */
        void saveCacheFlag(int pageIndex, RequestInfo requestInfo) {
            if(pageIndex <= 5) {
                if(requestInfo.responseData != null && requestInfo.cacheExpiry > 0) {
                    String cacheFileName = getCacheFileName(pageIndex);
                    NewsAppService newsAppService = getNewsAppService();
                    newsAppService.putCache(cacheFileName, requestInfo.responseData);
                    File fFile = getNewsAppService().getCacheFile(cacheFileName);
                    if(fFile != null) {
                        if(pageIndex == 1) {
                            fFile.setLastModified(System.currentTimeMillis());
                        }
                    }
                }
            }
        }
    };


    /* android listener */
    public View.OnClickListener listViewRefreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the click and the pull gesture go through refresh, which respects the loading
            // flag.
            refresh();
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final NewsAdapterBean item = ((NewsAdapterBean)parent.getItemAtPosition(position));
            Intent intent = new Intent(getActivity(), WebNewsActivity.class);
            intent.putExtra("extra_industyId", industryId);
            intent.putExtra("extra_siteId", siteId);
            intent.putExtra("extra_plateId", plateId);
            intent.putExtra("extra_newsId", item.mId);
            
            // Collects the ids of every loaded item in adapter order and passes them with the
            // clicked item's id, so the detail screen knows the whole loaded list.
            int[] newsArrayIds = new int[mAdapter.getCount()];
            int newsArrayIdsSize = newsArrayIds.length;
            System.out.print("plateId:"+plateId);
            for (int i = 0; i < newsArrayIdsSize; i++) {
            	newsArrayIds[i] = mAdapter.getItem(i).mId;
			}
            intent.putExtra("extra_newsArrayIds", newsArrayIds);
            // The value sent as the position is the list's item id for the clicked row, cast to
            // int.
            int current = (int)parent.getItemIdAtPosition(position);
            intent.putExtra("extra_newsPositionAtArray", current);
            startActivityForResult(intent, 100);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };



    private OnScrollListener scrollToBottomLoadMoreListener = new OnScrollListener() {

        // Index just past the last visible row, updated on every scroll callback.
        int lastItem;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView p1, int p2) {
            // Loads more once scrolling stops within two rows of the end. For example, with first
            // visible 15, 6 visible and a count of 22, lastItem is 21, which is at least 20.
            if(lastItem >= p1.getCount()-2 && p2 == SCROLL_STATE_IDLE) {
                launchData(false);
            }
        }
    };




    /* static helper */
    static String currentTimestamp(long ts) {
        // A new formatter is made on each call; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(ts));
    }
    
    /* userdefined method */
    private void launchData(boolean isRefresh) {
        // A call made while a request is running does nothing at all, including no cache preview.
        if(!mDataIsLoading) {
            mDataIsLoading = true;

            NewsListDataCallback listDataCallback = new NewsListDataCallback(isRefresh);
            if(isRefresh) {//刷新的情况下
                // A refresh always restarts at page 1. The cache is shown only when the list is
                // empty, so items already on screen are not replaced by older cached ones.
                page = 1;
                if(mAdapter.isEmpty()) {
                    try {
                        long ts = listDataCallback.getCacheFileLastModified(page);
                        if(ts > 0)
                            mListView.setLastUpdated(mRrefreshUpdatedText + currentTimestamp(ts));
                        JSONObject cache = listDataCallback.getCache(page);
                        if(cache != null) {
                            mAdapter.clear();
                            mAdapter.addAll(listDataCallback.parseNewsArray(cache));
                            mAdapter.notifyDataSetChanged();
                            mListView.invalidateViews();
                        }
                    } catch(JSONException e) {
                    }
                }
            } else {
                // The cached copy of the upcoming page is shown at once and recorded under its
                // page number. Any earlier preview for the same page, left behind when a previous
                // attempt failed, is removed first.
                try {
                    JSONObject cache = listDataCallback.getCache(page);
                    Collection<? extends NewsAdapterBean> temp = listDataCallback.parseNewsArray(cache);
                    mAdapter.removeAll(mSpareCacheAdapterDatas.get(page));
                    mSpareCacheAdapterDatas.append(page, temp);
                    mAdapter.addAll(temp);
                    mAdapter.notifyDataSetChanged();
                    mListView.invalidateViews();
                } catch(JSONException e) {
                }
            }


            Log.i("RMT", "industryId:"+industryId+"--siteId:"+siteId+"--plateId:"+plateId);
            // The request always uses the current page; onFinish advances it only on success.
            getNewsAppService().doGetSiteNews(
                    industryId, siteId, plateId, page, listDataCallback);
        }
    }



    /**
     * The ids are written to fields directly rather than passed as fragment arguments.
     */
    public static NewsPlateFragment newInstance(int industryId,int siteId,int plateId){
    	NewsPlateFragment fragment = new NewsPlateFragment();
        fragment.industryId = industryId;
        fragment.siteId = siteId;
        fragment.plateId = plateId;
        return fragment;
    }

    NewsAppService getNewsAppService() {
        // The service is looked up from the current activity on every call.
        return NewsAppServiceImpl.getServiceInstance(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        mDataIsLoading = false;
        mRrefreshUpdatedText = getString(R.string.pull_to_refresh_update);
        // The adapter is created here rather than in onCreateView, so a recreated view keeps its
        // items and does not reload.
        mAdapter = new NewsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.sqt_pull_to_refresh_listview, null);
        mEmptyView = layout.findViewById(R.id.empty);
        mEmptyView.setVisibility(View.GONE);
        mListView = (PullToRefreshListView)layout.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(refreshListener);
        mListView.setOnItemClickListener(itemClickListener);
        // Runs before mFootView is inflated. The refresh path touches only mListView, and
        // onStart's UI work is posted through the handler, so it runs later.
        if(mAdapter.isEmpty()) {
            launchData(true);
        }
        mFootView = inflater.inflate(R.layout.sqt_listview_footer, null);
        //点击加载更多按钮
        mFootView.setOnClickListener(new OnClickListener() {//加载更多
                @Override
                public void onClick(View v) {
                   launchData(false);
                }
            });


        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads each item's stored news state and redraws the rows, for example after returning
        // from the detail screen.
        if(mAdapter != null) {
            int count = mAdapter.getCount();
            for(int i = 0; i < count; i++) {
                mAdapter.getItem(i).reReadNewsState();
            }
            if(mListView != null) {
                mListView.invalidateViews();
            }
        }
    }

    /**
     * Checks the flag here as well, even though launchData checks it again.
     */
    void refresh() {
        if(!mDataIsLoading)
            launchData(true);
    }
}
