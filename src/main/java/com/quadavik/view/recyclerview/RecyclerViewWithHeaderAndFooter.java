/*
 * Header and footer views live in two lists shared with the inner Wrapper, which gives each of
 * them its own negative view type so a holder can be built straight from that view. Item positions
 * reach the wrapped adapter shifted down by the number of headers.
 */
package com.quadavik.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above and footer views below its items: setAdapter wraps the
 * adapter, and getAdapter returns that wrapper.
 */
public class RecyclerViewWithHeaderAndFooter extends RecyclerView {

    /**
     * Header n gets type -1000 - n and footer n gets -2000 - n, so the two ranges stay apart while
     * there are fewer than 1000 headers.
     */
    private static final int HEADER = -1000, FOOTER = -2000;
    private final List<View> headers = new ArrayList<View>(), footers = new ArrayList<View>();

    public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // getAdapter returns the wrapper here, so the whole list rebinds and the row count now
        // includes the new view.
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Every adapter is wrapped, including one set later; null clears the list.
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    public void scrollToItem(int position) {
        // Example: with a span of 2 and one header, position 5 picks child (1 + 5) / 2 = 3; if no
        // child has that index, nothing happens.
        int span = getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
        View item = getChildAt((headers.size() + position) / span);
        if (item != null) item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()));
    }

    /** The headers, the wrapped adapter's items, then the footers. */
    private class Wrapper extends Adapter<ViewHolder> {
        private final Adapter inner;

        Wrapper(Adapter inner) {
            this.inner = inner;
            // Only onChanged is relayed; range notifications from the inner adapter fall to
            // AdapterDataObserver's empty defaults.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            int i = position - headers.size();
            // Example with 2 headers and 3 items: position 1 gives -1001, position 3 gives the
            // inner type of item 1, and position 5 gives -2000, the first footer.
            return i < 0 ? HEADER - position : i < inner.getItemCount() ? inner.getItemViewType(i) : FOOTER - (i - inner.getItemCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types above -1000 belong to the inner adapter, types from -1000 to -1999 to headers,
            // and types of -2000 and below to footers.
            if (viewType > HEADER) return inner.onCreateViewHolder(parent, viewType);
            View v = viewType > FOOTER ? headers.get(HEADER - viewType) : footers.get(FOOTER - viewType);
            // A header or footer view may still be attached from an earlier holder; it is detached
            // first because a view can have only one parent.
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            return new ViewHolder(v) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int i = position - headers.size();
            // Header and footer rows need no binding, since each holder is built around the
            // finished view.
            if (i >= 0 && i < inner.getItemCount()) inner.onBindViewHolder(holder, i);
        }
    }
}
