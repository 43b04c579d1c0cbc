package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/** A news entry among the products of the product grid. */
public class WaterfallNewsBean implements AbstractBaseAdapter.AdapterBean {
}
