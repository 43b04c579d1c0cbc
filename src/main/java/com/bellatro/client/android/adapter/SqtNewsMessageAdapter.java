/*
 * Binds pushed headline beans to list rows. Each row is built by ImListAdapter.row from the bean's
 * title and its create time, which DateFormatUtils.formatTime turns into text; the recycled view
 * is passed through for reuse.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.client.android.adapterbean.ChatSqtNewsMessageAdapterBean;
import com.bellatro.client.android.util.DateFormatUtils;

/** Pushed headlines: title and time. */
public class SqtNewsMessageAdapter extends AbstractBaseAdapter {

    public SqtNewsMessageAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The cast assumes every item is a ChatSqtNewsMessageAdapterBean; any other bean type
        // throws ClassCastException.
        ChatSqtNewsMessageAdapterBean bean = (ChatSqtNewsMessageAdapterBean) getItem(position);
        return ImListAdapter.row(inflater, view, parent, bean.mTitle, DateFormatUtils.formatTime(bean.mCreateTime));
    }
}
