package com.quadavik.app.product.spread;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** Users a product was spread to (compared by class name for tracking). */
public class SpreadProductUserListActivity extends AbstractBaseActivity {
}
