package com.bellatro.client.android.adapter;

import android.content.Context;
import android.widget.ListView;

/** The purchase rows of the industry purchase list. */
public class PurchaseListAdapter extends PurchaseAdapter {

    public PurchaseListAdapter(Context context, ListView listView) {
        super(context, listView);
    }
}
