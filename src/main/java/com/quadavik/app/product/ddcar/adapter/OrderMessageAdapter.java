/*
 * Renders order messages with the IM list's shared row builder: the message content plus its
 * creation time formatted by DateFormatUtils. Items from the base adapter must be
 * BuySalesOrderMessageAdapterBean instances for the cast below to hold.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.ImListAdapter;
import com.bellatro.client.android.adapterbean.BuySalesOrderMessageAdapterBean;
import com.bellatro.client.android.util.DateFormatUtils;

/** Order messages: text and time. */
public class OrderMessageAdapter extends AbstractBaseAdapter {

    public OrderMessageAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BuySalesOrderMessageAdapterBean bean = (BuySalesOrderMessageAdapterBean) getItem(position);
        return ImListAdapter.row(inflater, view, parent, bean.mContent, DateFormatUtils.formatTime(bean.mCreateTime));
    }
}
