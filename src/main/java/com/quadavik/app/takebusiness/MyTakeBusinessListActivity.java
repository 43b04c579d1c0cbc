package com.quadavik.app.takebusiness;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** My bids on purchases (compared by class name for tracking). */
public class MyTakeBusinessListActivity extends AbstractBaseActivity {
}
