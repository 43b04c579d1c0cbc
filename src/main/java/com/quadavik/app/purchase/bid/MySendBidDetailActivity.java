package com.quadavik.app.purchase.bid;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** A bid I sent (compared by class name for tracking). */
public class MySendBidDetailActivity extends AbstractBaseActivity {
}
