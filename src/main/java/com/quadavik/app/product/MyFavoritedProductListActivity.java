package com.quadavik.app.product;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** My favourite products (the detail screen only compares its name). */
public class MyFavoritedProductListActivity extends AbstractBaseActivity {
}
