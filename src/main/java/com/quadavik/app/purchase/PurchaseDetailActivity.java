package com.quadavik.app.purchase;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/** A purchase demand ("extra_purchaseId"): its product name and description from the server. */
public class PurchaseDetailActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.purchase_detail);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_purchase_demand);
        getNavigationBarHelper().showBackButton();
        // A missing id extra sends 0 to the server.
        getAppService().getPurchaseDetail(getIntent().getIntExtra("extra_purchaseId", 0), new ApiCallback<JSONObject>() {
            // These fields carry the result from onFinish to run, since the same object is posted
            // as the Runnable.
            String text = "";
            JSONObject p;

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                // The reply must hold Result.data; if either level is missing, p stays null and
                // the text is empty.
                p = json.optJSONObject("Result") == null ? null : json.optJSONObject("Result").optJSONObject("data");
                text = p == null ? "" : p.optString("productName") + "\n" + p.optString("description");
                // The callback itself is posted, which works because it defines run and so serves
                // as its own Runnable.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void run() {
                ((TextView) findViewById(R.id.text_content)).setText(text);
                // The hook runs only with a loaded purchase, so overrides get a non-null object.
                if (p != null) {
                    onPurchaseLoaded(p);
                }
            }
        });
    }

    /** The purchase as the server has it, its quotes in "bidInfoList". */
    protected void onPurchaseLoaded(JSONObject purchase) {
    }
}
