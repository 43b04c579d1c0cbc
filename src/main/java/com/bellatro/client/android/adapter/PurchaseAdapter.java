/*
 * Binds purchase beans held by AbstractBaseAdapter to the platform's two-line list row: the
 * product name, then a formatted string of quantity with unit, city and quote count. getData
 * returns a copy, so callers can change it without touching the adapter's list.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Purchase rows (product, quantity, city, quotes); each row carries the purchase id and its owner for the click. */
public class PurchaseAdapter extends AbstractBaseAdapter {

    public PurchaseAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public void clearData() {
        clearItems();
    }

    public void addData(Collection<? extends PurchaseAdapterBean> beans) {
        addItems(beans);
    }

    @SuppressWarnings("unchecked")
    public List<PurchaseAdapterBean> getData() {
        // The copy reflects the base list at the moment of the call; later adds do not appear in
        // it.
        return new ArrayList<PurchaseAdapterBean>((Collection<PurchaseAdapterBean>) getDataItems());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_2 provides the text1 and text2 views filled below.
        View v = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        PurchaseAdapterBean b = (PurchaseAdapterBean) getAdapterBean(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(b.mProductName);
        ((TextView) v.findViewById(android.R.id.text2)).setText(context.getString(R.string.text_purchase_row, b.mPurchaseCount + b.mUnit, b.mCity, b.mBidSum));
        // Both ids are boxed as Long, so a click handler must read them back as Long.
        v.setTag(R.id.tag_purchase_id, Long.valueOf(b.mId));
        v.setTag(R.id.tag_user_uid, Long.valueOf(b.mUid));
        return v;
    }
}
