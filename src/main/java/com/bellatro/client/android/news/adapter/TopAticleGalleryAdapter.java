/*
 * Feeds a Gallery an endless loop of top-article titles, one screen-wide TextView each. getCount
 * reports Integer.MAX_VALUE whenever there are items, and getItem wraps the position with modulo,
 * so the strip can scroll on without end. With no items, the count is 0. clear, addAll and
 * recycleResouces change the list without notifying, so the caller must call notifyDataSetChanged.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The top articles as an endless strip of screen-wide cells: position p shows article p % size. */
public class TopAticleGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final List<TopAticleGalleryAdapterBean> items = new ArrayList<TopAticleGalleryAdapterBean>();

    public TopAticleGalleryAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    public void addAll(Collection<? extends TopAticleGalleryAdapterBean> c) {
        items.addAll(c);
    }

    public void recycleResouces() {
        items.clear();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getCount() {
        // With 3 items, position 7 shows item 7 % 3 = 1. The 0 count when empty means getItem is
        // never asked for a position, where the modulo by zero would throw.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public TopAticleGalleryAdapterBean getItem(int position) {
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        // The raw position, not the article id, so ids stay unique along the endless strip.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The width is the display width in pixels, so each cell is as wide as the screen.
        v.setLayoutParams(new Gallery.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setText(getItem(position).mTitle);
        return v;
    }
}
