/*
 * Shows one purchase passed in by intent as four lines: product, quantity with unit, description
 * and city. When the flag extra is true it also opens a confirmation dialog; nothing is loaded
 * from the server.
 */
package com.quadavik.app.purchase;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

/** One of my purchases ("extra_purchase_obj"); "extra_is_show_dialog" tells that it was just published. */
public class MyPurchaseContentActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_purchase_content);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_purchasing_publish_title);
        getNavigationBarHelper().showBackButton();
        PurchaseAdapterBean p = (PurchaseAdapterBean) getIntent().getSerializableExtra("extra_purchase_obj");
        // Without the purchase extra, the text view keeps whatever the layout gives it.
        if (p != null) {
            ((TextView) findViewById(R.id.text)).setText(p.mProductName + "\n" + NumberUtils.toString(p.mPurchaseCount) + p.mUnit
                    + "\n" + p.mDescription + "\n" + p.mCity);
        }
        if (getIntent().getBooleanExtra("extra_is_show_dialog", false)) {
            // The OK button has no listener and only dismisses the dialog.
            new AlertDialog.Builder(this).setMessage("采购发布成功").setPositiveButton(R.string.text_ok, null).show();
        }
    }
}
