/*
 * Shows the promotion figures of one product: its name, red-packet amount and bonus amount. It
 * reuses the product input form with the input box hidden. The product detail is fetched for the
 * id in "extra_product_id", turned into a ProductInfoBean in the callback, and written into
 * text_form_info by a Runnable posted to mHandler.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.ProductInfoBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/** The promotion of one of my products: its red packet and sales bonus. */
public class MyProductResultActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_input_form);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText("推广效果");
        findViewById(R.id.input_text).setVisibility(View.GONE);
        // A missing product id extra sends 0.
        getAppService().getProductDetail("", getIntent().getIntExtra("extra_product_id", 0), -1, new ApiCallback<JSONObject>() {

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) throws Exception {
                // The bean is built off the posted Runnable, which only reads its name,
                // redPacketAmount and bonusAmount fields.
                final ProductInfoBean p = new ProductInfoBean(MyProductResultActivity.this, json);
                mHandler.post(new Runnable() {

                    // Three lines result: the name, then the red packet and the bonus, each as ¥
                    // plus the NumberUtils thousand format.
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.text_form_info)).setText(p.name + "\n推广红包：¥"
                                + NumberUtils.toThousandString(p.redPacketAmount) + "\n推广奖金：¥" + NumberUtils.toThousandString(p.bonusAmount));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }
        }, null);
    }
}
