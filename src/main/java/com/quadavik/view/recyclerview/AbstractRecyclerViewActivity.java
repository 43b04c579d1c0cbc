/*
 * Pull-to-refresh and the footer tap both lead to the one abstract loadData call: refresh passes
 * true and loadMore passes false. showLoading picks an indicator, onLoadFinished clears every
 * indicator, and then the footer and the empty text are decided from the adapter given to
 * setAdapter. That adapter is the unwrapped item adapter, so its counts never include header or
 * footer rows. R.id.recycler_content must already be in the content view when this onCreate runs,
 * because the frame is added to it there.
 */
package com.quadavik.view.recyclerview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.header.ProductHeaderHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A screen whose list is a RecyclerViewWithHeaderAndFooter inside a pull-to-refresh frame, placed in
 * the layout's R.id.recycler_content. The first load starts when the screen shows an empty list;
 * the footer loads more on a tap. Subclasses load in loadData and report with onLoadFinished or
 * onLoadError.
 */
public abstract class AbstractRecyclerViewActivity extends AbstractBaseActivity {

    /** The pull-to-refresh frame; a banner header stays in the list and is only recorded here. */
    public static class RefreshLayout extends PtrFrameLayout {
        public View bannerView;
        public int bannerWidth, bannerHeight;

        public RefreshLayout(Context context) {
            super(context);
        }

        public void setHeaderView(View header, int width, int height) {
            bannerView = header;
            bannerWidth = width;
            bannerHeight = height;
        }
    }

    public RefreshLayout refreshLayout;
    /** The load-more row below the items. */
    public View footerView;
    private RecyclerViewWithHeaderAndFooter recyclerView;
    private RecyclerAdapter adapter;
    private ProductHeaderHelper headerHelper;
    private TextView emptyView;

    public abstract void loadData(boolean isRefresh);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerViewWithHeaderAndFooter(this, null);
        // An id on the list built in code lets the framework save and restore its state, such as
        // the scroll position, across recreation.
        recyclerView.setId(R.id.recyclerview);
        refreshLayout = new RefreshLayout(this);
        refreshLayout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A pull reaches the subclass as loadData(true); the refreshComplete call in
        // onLoadFinished is what ends the pull animation.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
        ((ViewGroup) findViewById(R.id.recycler_content)).addView(refreshLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The footer is inflated against the list without being attached, so it gets list layout
        // params; it stays hidden until onLoadFinished sees at least one item.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, recyclerView, false);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // No adapter is set yet, so nothing is notified here; the wrapper that setAdapter creates
        // counts this footer from then on.
        recyclerView.addFooterView(footerView);
        // The empty text is created once and has no parent until onLoadFinished swaps it into the
        // frame.
        emptyView = (TextView) getLayoutInflater().inflate(R.layout.listview_empty, refreshLayout, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty adapter on any resume triggers a reload, which covers the first showing and a
        // list that an earlier load left empty; before setAdapter is called nothing loads.
        if (adapter != null && adapter.getItemCount() == 0) refresh();
    }

    public RecyclerViewWithHeaderAndFooter getRecyclerView() {
        return recyclerView;
    }

    /** The adapter the list shows: the items with the headers and footers. */
    public RecyclerViewWithHeaderAndFooter.Adapter getAdapterWrapper() {
        // getAdapter returns the wrapper that setAdapter created, not the RecyclerAdapter itself.
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setHeaderHelper(ProductHeaderHelper headerHelper) {
        this.headerHelper = headerHelper;
    }

    public void refresh() {
        loadData(true);
    }

    public void loadMore() {
        loadData(false);
    }

    public void showLoading(boolean isRefresh) {
        if (headerHelper != null) headerHelper.setLoading(true);
        // Example: a refresh with 0 items shows the progress dialog, a refresh over 5 items adds
        // no indicator here, and a load-more always uses the footer spinner.
        if (isRefresh && (adapter == null || adapter.getItemCount() == 0)) {
            getActivityHelper().showProgressDialog(R.string.text_loading);
        } else if (!isRefresh) {
            footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
        }
    }

    /** Ends the indicators; with showEmpty (and shouldShowEmpty) the empty text takes the list's place. */
    public void onLoadFinished(boolean isRefresh, boolean showEmpty) {
        refreshLayout.refreshComplete();
        getActivityHelper().dismissProgressDialog();
        if (headerHelper != null) headerHelper.setLoading(false);
        footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
        ((TextView) footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
        // The footer shows only when there is at least one item, whatever the outcome of the load.
        footerView.setVisibility(adapter != null && adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        // The list leaves the frame, and setContentView makes the empty text the frame's content,
        // so a pull over it still reaches refresh.
        if (showEmpty && shouldShowEmpty()) {
            emptyView.setText(getEmptyText());
            refreshLayout.removeAllViews();
            refreshLayout.addView(emptyView);
            refreshLayout.setContentView(emptyView);
        }
    }

    /** May be called from any thread. */
    public void onLoadError(final Exception e) {
        // The view work is posted through mHandler instead of running on the caller's thread;
        // onLoadFinished does not read isRefresh, and showEmpty false keeps the list in place
        // after a failure.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoadFinished(false, false);
                getActivityHelper().handleException(e);
            }
        });
    }

    /**
     * Subclasses can override this to show the empty text even when there are items, or never to
     * show it.
     */
    protected boolean shouldShowEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    protected String getEmptyText() {
        return getString(R.string.text_list_empty);
    }
}
