package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;

/**
 * My products: the product list of the current user; "extra_quickToOpenAddProduct" opens the product editor at once.
 * With "extra_isspreading" (one-key spread) a row opens the potential-buyers chooser of its product, and a push
 * made there closes this screen with RESULT_OK.
 */
public class MyProductsListActivity extends UserProductsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("extra_userUid", getCurrentUser().uid);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_quickToOpenAddProduct", false)) {
            startActivity(new Intent().setClassName(this, "com.quadavik.app.product.ProductEditActivityV2"));
        }
        if (getIntent().getBooleanExtra("extra_isspreading", false)) {
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductAdapterBean p = (ProductAdapterBean) parent.getItemAtPosition(position);
                    startActivityForResult(new Intent(MyProductsListActivity.this, PotentialUserListChooseActivity.class)
                            .putExtra("extra_productId", p.mId), 220);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 220 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
