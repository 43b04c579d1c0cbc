/*
 * Adapts a list of sites to a grid, each cell a TextView with the site name. The list is filled
 * through clear and addAll, and recycleResouces also empties it. None of these notify, so the
 * owner must call notifyDataSetChanged after changing the list. A recycled view is reused only
 * when it is a TextView.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.client.android.news.adapterbean.WebSiteGridAdapterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The sites of an industry, one name per cell. */
public class WebSiteGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<WebSiteGridAdapterBean> items = new ArrayList<WebSiteGridAdapterBean>();

    public WebSiteGridAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    public void addAll(Collection<? extends WebSiteGridAdapterBean> c) {
        items.addAll(c);
    }

    public void recycleResouces() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WebSiteGridAdapterBean getItem(int position) {
        // Returns the bean so click handlers can read the site id. The position must be below
        // getCount, or the list throws.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        v.setText(getItem(position).mName);
        return v;
    }
}
