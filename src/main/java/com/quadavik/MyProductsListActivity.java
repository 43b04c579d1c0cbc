package com.quadavik;

import android.content.Intent;
import android.os.Bundle;

/** My products: the product list of the current user; "extra_quickToOpenAddProduct" opens the product editor at once. */
public class MyProductsListActivity extends UserProductsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("extra_userUid", getCurrentUser().uid);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_quickToOpenAddProduct", false)) {
            startActivity(new Intent().setClassName(this, "com.quadavik.app.product.ProductEditActivityV2"));
        }
    }
}
