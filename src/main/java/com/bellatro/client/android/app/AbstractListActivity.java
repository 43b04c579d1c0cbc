/*
 * Base activity for a paged list that a subclass fills by implementing loadData. refresh() and
 * loadMore() set the loading flag and call loadData(isRefresh). Only notifyLaunchDataCompleted and
 * notifyLaunchDataFail clear that flag, so every load must end with one of them. Both methods
 * update paging state on the calling thread and post their view changes through mHandler. Between
 * them they swap the list, the empty view and the network-error view inside either the
 * pull-to-refresh frame or the list's parent. A scroll listener starts loadMore near the end of
 * the list, and a counter limits automatic retries of a failing first page.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.exception.NetworkException;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Subclasses must supply a layout with the ids ptr_frame, list and listview_header_content,
 * because onCreate looks these up right after the super call.
 */
public abstract class AbstractListActivity extends AbstractBaseActivity {

    /**
     * When isNeedRefreshHeaderView() returns false, onCreate detaches this frame from the
     * hierarchy and the list takes its place in the parent.
     */
    public PtrClassicFrameLayout mPtrFrameLayout;

    /**
     *  当前列表
     */
    private ListView mListView;

    /**
     * Kept equal to mListViewOnScrollListener != null by setOnScrollListener; the default listener
     * checks it before forwarding events.
     */
    private boolean mHasOnScrollListenerOfCurrentListView;
    /**
     * Outside listener that the default listener forwards to, since a ListView holds only one
     * scroll listener.
     */
    private AbsListView.OnScrollListener mListViewOnScrollListener;


    /**
     * 上拉加载更多的底部视图
     */
    private View mFootMoreView;

    /**
     * 当前页，默认值为0,表示还没加载
     */
    private int mPage;
    /**
     * Overwritten by every notifyLaunchDataCompleted; while true, scrolling no longer triggers
     * loadMore and the footer is removed.
     */
    private boolean mIsLastPage;

    /**
     * 视图空数据时的提示
     */
    private View mEmptyView;
    /**
     * Created lazily, only after the retry counter reaches 3 for a network or IO failure; it is
     * swapped with mEmptyView and the list in the same container.
     */
    private View mEmptyNetworkErrorView;

    /**
     * Container from the layout that receives the sticky header when it is switched out of the
     * list.
     */
    protected FrameLayout mStickyListViewHeadContent;

    /**
     * 是否列表正在加载数据中
     */
    private boolean mIsLoading;

    /**
     * 数据适配器
     */
    private ListAdapter mAdapter;


    /**
     * Caller's header view, held inside mStickyListHeadViewParentView and passed to
     * switchStickyHeaderView.
     */
    private View mStickyListHeadViewView;
    /**
     * Wrapper added as the list's header row; its top position decides which way the header is
     * switched.
     */
    private FrameLayout mStickyListHeadViewParentView;

    /**
     * Shared listener that starts refresh(); setNavRightGroupToRefresh attaches it to the
     * navigation bar button.
     */
    public final View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     *  当前ListView的滚屏状态
     *  {@link AbsListView.OnScrollListener#SCROLL_STATE_TOUCH_SCROLL} or {@link AbsListView.OnScrollListener#SCROLL_STATE_FLING} or {@link AbsListView.OnScrollListener#SCROLL_STATE_IDLE}
     */
    private int mCurrentListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * 列表滚动状态事件处理
     */
    private final AbsListView.OnScrollListener mCurrentListViewDefaultOnScrollListener = new AbsListView.OnScrollListener() {
        // Position one past the last visible row, e.g. first 5 plus 10 visible gives 15, used by
        // the load-more check.
        private int lastVisibleItemIndex;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
            // The outside listener gets each scroll event before the sticky header is switched.
            if (mHasOnScrollListenerOfCurrentListView) {
                mListViewOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Passes true while the wrapper's top is still at or below the list's top edge (top >=
            // 0) and false once it has scrolled above it.
            if (mStickyListHeadViewParentView != null) {
                if (mStickyListHeadViewParentView.getTop() >= 0) {
                    getActivityHelper().switchStickyHeaderView(mStickyListHeadViewParentView, mStickyListViewHeadContent, mStickyListHeadViewView, true);
                } else {
                    getActivityHelper().switchStickyHeaderView(mStickyListHeadViewParentView, mStickyListViewHeadContent, mStickyListHeadViewView, false);
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mCurrentListViewScrollState = scrollState;

            // Loads more only once scrolling stops near the end: with 20 rows, first 8 and 10
            // visible gives 18 >= 17, so loadMore runs. The count includes header and footer rows.
            if (isNeedLoadMore() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!isLastPage() && lastVisibleItemIndex >= view.getCount() - 3) {
                    loadMore();
                }
            }

            // Forwarded after this class has handled load-more, so the outside listener sees the
            // state already recorded.
            if (mHasOnScrollListenerOfCurrentListView) {
                mListViewOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    };

    public final int getCurrentListViewScrollState() {
        return mCurrentListViewScrollState;
    }

    public int getCurrentPage() {
        return mPage;
    }

    public boolean isLastPage() {
        return mIsLastPage;
    }

    /**
     * 启动加载页面,重写此方法定制加载方式
     * @param isRefresh true表示下拉刷新，false表示加载更多
     */
    public abstract void loadData(boolean isRefresh);
    /**
     * 加载更多数据
     */
    public void loadMore() {
        // A call made while a load is running is dropped; setting the flag before loadData means
        // reentrant calls from the subclass are also ignored.
        if (!isLoading()) {
            mIsLoading = true;
            loadData(false);
        }
    }

    /**
     * 加载完成数据后的处理
     * @param success 是否加载成功
     * @param isLastPage 是否为最后一页
     */
    public synchronized void notifyLaunchDataCompleted(final boolean success, final boolean isLastPage) {
        // Paging state changes at once on the caller's thread; view work is posted. A success
        // resets the retry counter, so a later first-page failure gets three retries again.
        mIsLoading = false;
        mIsLastPage = isLastPage;
        if (success) {
            mTryLoadDataFailCounter = 0;
        }

        // Runs on the handler's thread, so the caller may report from a background thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getActivityHelper().dismissProgressDialog();

                if (success) {
                    // Ends the pull animation that prepareForLaunchData or onResume started.
                    if (isNeedRefreshHeaderView() && mPtrFrameLayout.isRefreshing()) {
                        mPtrFrameLayout.refreshComplete();
                    }
                    if (isNeedLoadMore()) {
                        // setListAdapter adds the footer hidden, so the first successful load is
                        // what shows it.
                        if (mFootMoreView.getVisibility() == View.GONE) {
                            mFootMoreView.setVisibility(View.VISIBLE);
                        }

                        // Adds the footer back after an earlier last-page removal once more pages
                        // exist again, e.g. after a refresh.
                        if (mListView.getFooterViewsCount() == 0 && !mIsLastPage) {
                            mListView.addFooterView(mFootMoreView, null, true);
                        }
                    }
                } else {
                    if (isNeedLoadMore()) {
                        // On failure the footer shows the click-to-load text; its click listener
                        // from onCreate calls loadMore.
                        mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                        ((TextView) mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
                    }
                }
                // Removes the footer once no further page exists; a ClassCastException from the
                // removal is ignored.
                if (mIsLastPage && isNeedLoadMore() && mListView.getFooterViewsCount() > 0) {
                    try {
                        mListView.removeFooterView(mFootMoreView);
                    } catch (ClassCastException e) {
                    }
                }
                
                // The empty view is shown only after a successful final page that left the adapter
                // empty.
                if (success && mIsLastPage && getListAdapter() != null && getListAdapter().isEmpty() && isNeedEmptyViewIfAdapterDataIsEmpty()) {
                    // Skipped when the list already has an empty view set.
                    if (mListView.getEmptyView() == null) {
                        if (mEmptyView == null) {
                            mEmptyView = getDefaultEmptyView();
                        }
                        // All three views are removed first so that addView never receives a view
                        // that already has a parent; the frame then pulls the empty view instead
                        // of the list.
                        if (isNeedRefreshHeaderView()) {
                            mPtrFrameLayout.removeView(getListView());
                            mPtrFrameLayout.removeView(mEmptyView);
                            mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
                            mPtrFrameLayout.addView(mEmptyView);

                            mPtrFrameLayout.setContentView(mEmptyView);
                            mEmptyView.setVisibility(View.VISIBLE);
                            getListView().setEmptyView(null);
                        } else {
                            // Without the pull frame, the view is placed in the list's parent and
                            // registered as the list's empty view, so the ListView toggles its
                            // visibility itself.
                            getListView().setEmptyView(null);
                            ((ViewGroup) getListView().getParent()).removeView(mEmptyView);
                            ((ViewGroup) getListView().getParent()).removeView(mEmptyNetworkErrorView);

                            ((ViewGroup) getListView().getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            getListView().setEmptyView(mEmptyView);
                        }
                    }

                    // With no data the sticky header is always switched as if scrolled away.
                    if (mStickyListHeadViewParentView != null) {
                        getActivityHelper().switchStickyHeaderView(mStickyListHeadViewParentView, mStickyListViewHeadContent, mStickyListHeadViewView, false);
                    }
                } else {
                    // Puts the list back as the frame's content when data has arrived while an
                    // empty or error view was showing.
                    if (isNeedRefreshHeaderView() && (mPtrFrameLayout.getContentView() == mEmptyView || mPtrFrameLayout.getContentView() == mEmptyNetworkErrorView)) {
                        if (getListAdapter() != null && !getListAdapter().isEmpty()) {
                            mPtrFrameLayout.removeView(getListView());
                            mPtrFrameLayout.removeView(mEmptyView);
                            mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
                            mPtrFrameLayout.addView(getListView());

                            mPtrFrameLayout.setContentView(getListView());

                            // Fades the returning list in.
                            getListView().setAnimation(AnimationUtils.loadAnimation(AbstractListActivity.this, android.R.anim.fade_in));
                        }
                    }
                }

                // 自动加载
                if (success && !mIsLastPage && mAdapter != null &&  mAdapter.getCount() < 10
                        && isDefaultLoadMore() && isNeedLoadMore() && mTryLoadDataFailCounter == 0) {
                    // Chains another page while a successful non-last load leaves fewer than 10
                    // adapter items, e.g. 6 items after page 1 loads page 2, until 10 items, the
                    // last page or a failure.
                    loadMore();
                }
            }
        });
    }

    /**
     * 加载数据失败时的处理
     * @param e 失败原因
     */
    public synchronized void notifyLaunchDataFail(final Exception e) {
        // Undoes the increment made by getPage, e.g. a failed page 3 drops mPage back to 2 so the
        // next loadMore asks for 3 again; a failed refresh goes from 1 to 0.
        mIsLoading = false;
        --mPage;// 取消增加页码
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 上拉的加载动画显示变化
                if (mPage > 0 && isNeedLoadMore() && isNeedLoadMore()) {
                    mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                    ((TextView)mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
                } else {
                    if (isNeedRefreshHeaderView()) {
                        if (mPtrFrameLayout.isRefreshing()) {
                            mPtrFrameLayout.refreshComplete();
                        }
                    } else {
                        getActivityHelper().dismissProgressDialog();
                    }
                }
            }
        });
        // Also dismissed directly on the caller's thread, ahead of the posted work.
        getActivityHelper().dismissProgressDialog();

        // The counter is incremented only inside the posted runnable, so the check below still
        // sees the old value. The first load plus three retries run, and the fourth failure shows
        // the error.
        if (e instanceof NetworkException && mPage <= 0 // 首页加载才尝试重新加载
                && mTryLoadDataFailCounter < 3) { // 网络出错时候的3次尝试机会
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A retry is skipped if the activity is finishing by the time the runnable
                    // runs.
                    if (!AbstractListActivity.this.isFinishing()) {
                        ++mTryLoadDataFailCounter;
                        refresh();
                    }
                }
            });
        }

        // Below 3 (any non-network failure, or a network failure that still has retries) the
        // exception is only logged.
        if (mTryLoadDataFailCounter >= 3) {
            getActivityHelper().showException(e);

            // Only network and IO failures replace the list with the error view; other exceptions
            // are only shown.
            if (e instanceof NetworkException || e instanceof FileNotFoundException || e instanceof IOException) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mEmptyNetworkErrorView == null) {
                            mEmptyNetworkErrorView = getDefaultNetworkErrorEmptyView();
                        }

                        // Uses the same removal-before-add swap as the empty view, so at most one
                        // of the list, empty view and error view sits in the container.
                        if ((mAdapter.isEmpty() || isLoadFirstPage()) && isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError()) {
                            if (isNeedRefreshHeaderView()) {
                                mPtrFrameLayout.removeView(getListView());
                                mPtrFrameLayout.removeView(mEmptyView);
                                mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
                                mPtrFrameLayout.addView(mEmptyNetworkErrorView);

                                mPtrFrameLayout.setContentView(mEmptyNetworkErrorView);
                                mEmptyNetworkErrorView.setVisibility(View.VISIBLE);
                                getListView().setEmptyView(null);
                            } else {
                                getListView().setEmptyView(null);
                                ((ViewGroup) getListView().getParent()).removeView(mEmptyView);
                                ((ViewGroup) getListView().getParent()).removeView(mEmptyNetworkErrorView);

                                ((ViewGroup) getListView().getParent()).addView(mEmptyNetworkErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                getListView().setEmptyView(mEmptyNetworkErrorView);
                            }

                        }
                    }
                });
            }
        } else {
            LogUtils.printStackTrace(e);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View lookups follow the super call, which has to have set the content view.
        super.onCreate(savedInstanceState);


        // 粘性头部组件
        mStickyListViewHeadContent = (FrameLayout) findViewById(R.id.listview_header_content);

        // 下拉刷新组件
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);

        // 主列表控件
        mListView = (ListView) findViewById(R.id.list);
        // The default listener is always installed; outside listeners are reached only through
        // setOnScrollListener.
        mListView.setOnScrollListener(mCurrentListViewDefaultOnScrollListener);

        // 上拉加载更多
        mFootMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        // Tapping the footer retries or continues paging; loadMore ignores the tap while a load
        // runs.
        mFootMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        // Without a pull header, the frame is taken out of its parent and the list is re-parented
        // there with default layout parameters.
        if (!isNeedRefreshHeaderView()) {
            ViewGroup parentViewGroup = (ViewGroup) mPtrFrameLayout.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(mPtrFrameLayout);
                mPtrFrameLayout.removeView(mListView);
                parentViewGroup.addView(mListView);
            }
        }

        // 下拉刷新的设定
        if (mPtrFrameLayout != null && isNeedRefreshHeaderView()) {
            // Pulling calls refresh(), which is ignored while a load is already running.
            mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refresh();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull is allowed only while the content is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });

            // Fixed tuning values for pull resistance, trigger distance and closing durations in
            // milliseconds, passed to the pull-to-refresh library.
            mPtrFrameLayout.setResistance(1.7f);
            mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            mPtrFrameLayout.setDurationToClose(100);
            mPtrFrameLayout.setDurationToCloseHeader(500);
            mPtrFrameLayout.setPullToRefresh(false);
            mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only adapters derived from AbstractBaseAdapter are destroyed with the activity.
        if (mAdapter != null && mAdapter instanceof AbstractBaseAdapter) {
            ((AbstractBaseAdapter)mAdapter).destroy();
        }
    }

    protected boolean isNeedScrollTopAtPrepareForLaunchData() {
        return true;
    }

    /**
     * Builds a hint view from a shared layout; each of the icon, text and button is shown with its
     * resource or hidden, and a child missing from the layout is skipped.
     */
    protected View createDefaultEmptyView(boolean isNeedIcon, int iconResId, boolean isNeedText, int textResId, boolean isNeedButton, int buttonResId, View.OnClickListener clickListener) {
        View emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.text_hint);
        ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.image_hint);
        Button emptyButton = (Button) emptyView.findViewById(R.id.btn_hint);

        if (emptyImageView != null) {
            if (isNeedIcon) {
                emptyImageView.setImageResource(iconResId);
                emptyImageView.setVisibility(View.VISIBLE);
            } else {
                emptyImageView.setVisibility(View.GONE);
            }
        }

        if (emptyTextView != null) {
            if (isNeedText) {
                emptyTextView.setText(textResId);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
        }

        if (emptyButton != null) {
            if (isNeedButton) {
                emptyButton.setText(buttonResId);
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setOnClickListener(clickListener);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }

        return emptyView;
    }


    /**
     * 获取空数据时的界面
     */
    protected View getDefaultEmptyView() {
        // The hint text is set only when the inflated root is itself a TextView.
        View emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
        if (emptyView instanceof TextView) {
            ((TextView)emptyView).setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
        }

        return emptyView;
    }

    /**
     * 获取网络错误时的空数据界面，点击后重新刷新
     */
    protected View getDefaultNetworkErrorEmptyView() {
        // Tapping this view calls postRefresh, which starts a load only if the list is not
        // scrolling.
        View emptyView = getLayoutInflater().inflate(R.layout.listview_empty_network_error, null);
        if (emptyView instanceof TextView) {
            ((TextView)emptyView).setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
        }

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRefresh();
            }
        });

        return emptyView;
    }

    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_list_empty);
    }

    /**
     * True only when the last requested page was 1.
     */
    public boolean isLoadFirstPage() {
        return mPage == 1;
    }

    /**
     * Pre-increments the page: a reset returns 1, otherwise 3 becomes 4. notifyLaunchDataFail
     * undoes the step.
     */
    public int getPage(boolean isPageReset) {
        if (isPageReset) {
            mPage = 0;
        }

        return ++mPage;
    }

    /**
     * 获取当前列表视图组件
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * @return the mAdapter
     */
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * A missing adapter counts as empty.
     */
    public final boolean isAdapterDataEmpty() {
        return mAdapter == null || mAdapter.isEmpty();
    }

    /**
     * 设置列表数据适配器
     */
    public void setListAdapter(ListAdapter adapter) {
        // The footer is added before setAdapter, as ListView requires on older platform versions.
        // It stays hidden until the first successful load.
        mAdapter = adapter;

        if (isNeedLoadMore() && mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFootMoreView);
            mFootMoreView.setVisibility(View.GONE);
        }
        mListView.setAdapter(adapter);
    }

    protected boolean isNeedLoadMore() {
        return true;
    }

    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }
    /**
     *  进入时自动刷新数据
     */
    protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
        return true;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    protected void onResume() {
        // Loads automatically on resume only if an adapter is already set, is empty and no load is
        // running; a null adapter skips loading.
        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
        }
        
        if (getListAdapter() != null && getListAdapter().isEmpty() && !mIsLoading && isDefaultLoadDataAtRefreshWithAdapterIsEmpty()) {
            if (isNeedRefreshHeaderView()) {
                // autoRefresh plays the pull animation, and the handler's onRefreshBegin then
                // calls refresh().
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.autoRefresh();
                    }
                }, 100);
            } else {
                postRefresh();
            }
        }

        super.onResume();
    }

    protected boolean isDefaultLoadMore() {
        return true;
    }

    protected boolean isNeedRefreshHeaderView() {
        return true;
    }

    public final void postRefresh() {
        // Requests made while the list is scrolling are dropped rather than queued; otherwise
        // refresh runs after 250 ms.
        if (getCurrentListViewScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 250);
        }
    }

    protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
        return true;
    }

    protected boolean isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError() {
        return true;
    }
    /**
     * 刷新处理
     */
    public void refresh() {
        // Same guard as loadMore: only one load runs at a time.
        if (!isLoading()) {
            mIsLoading = true;
            loadData(true);
        }
    }

    /**
     * 准备获取数据前的预先处理,线程安全版本
     *
     * @param isRefresh 是否刷新
     */
    public final synchronized void prepareForLaunchData(final boolean isRefresh) {
        // Sets the loading flag itself, so the refresh() that follows from autoRefresh's
        // onRefreshBegin is ignored and does not start a second load.
        mIsLoading = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    if (isNeedScrollTopAtPrepareForLaunchData()) {
                        mListView.setSelection(0);
                    }
                    // Old empty or error views are cleared only when an empty view was created
                    // earlier.
                    if (mEmptyView != null) {
                        if (isNeedRefreshHeaderView()) {
                            mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
                        } else {
                            ((ViewGroup) getListView().getParent()).removeView(mEmptyView);
                            ((ViewGroup) getListView().getParent()).removeView(mEmptyNetworkErrorView);
                            getListView().setEmptyView(null);
                        }

                    }
                    if (isNeedRefreshHeaderView()) {
                        if (!mPtrFrameLayout.isRefreshing()) {
                            mPtrFrameLayout.autoRefresh();
                        }
                    } else {
                        // Without a pull header, a progress dialog is the refresh indicator;
                        // notifyLaunchDataCompleted or notifyLaunchDataFail dismisses it.
                        if (isNeedSimpleLoadDialogIfNoRefreshHeaderView()) {
                            getActivityHelper().showProgressDialog(R.string.text_loading);
                        }
                    }
                } else {
                    // 上拉加载更多，需要显示动画
                    mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
                    ((TextView)mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
                }
            }
        });
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Passing null stops forwarding without removing the default listener.
        mListViewOnScrollListener = onScrollListener;
        mHasOnScrollListenerOfCurrentListView = mListViewOnScrollListener != null;
        if (mHasOnScrollListenerOfCurrentListView) {
            // Reinstalls the default listener, which then forwards events to the stored one.
            mListView.setOnScrollListener(mCurrentListViewDefaultOnScrollListener);
        }
    }

    public void setStickyListHeadView(View listHeadView) {
        // Only the first header is accepted; a later call, or one with null, does nothing.
        if (getListView().getHeaderViewsCount() == 0 && listHeadView != null) {
            mStickyListHeadViewParentView = new FrameLayout(this);
            // AbsListView layout parameters are needed because the wrapper becomes a list row.
            mStickyListHeadViewParentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mStickyListHeadViewView = listHeadView;
            mStickyListHeadViewParentView.addView(mStickyListHeadViewView);
            getListView().addHeaderView(mStickyListHeadViewParentView);
        }
    }

    public final void setNavRightGroupToRefresh() {
        // Shows the image button as a refresh control and hides the text button; nothing changes
        // if the bar has no right group.
        if (getNavigationBarHelper().rightNavGroup != null) {
            getNavigationBarHelper().rightNavGroup.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightNavImageButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightNavImageButton.setImageResource(R.drawable.nav_control_refresh);
            getNavigationBarHelper().rightNavImageButton.setOnClickListener(mRefreshOnClickListener);
            if (getNavigationBarHelper().rightNavButton != null) {
                getNavigationBarHelper().rightNavButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set to 0 by each success and incremented once per posted first-page retry; at 3 retries stop
     * and the error is shown.
     */
    private int mTryLoadDataFailCounter;
}
