/*
 * Adds bidding to the purchase detail screen. Once the purchase has loaded, the price field and
 * bid button are shown, and a tap sends the trimmed price for that purchase id. On success, the
 * reply's bidSum goes out in a PurchaseBidEvent from the main handler and the screen closes. On
 * error the helper handles the exception and the screen stays open.
 */
package com.quadavik.app.takebusiness;

import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.event.PurchaseBidEvent;

import org.json.JSONObject;

import cn.jpush.im.android.eventbus.EventBus;

/** Another user's purchase demand I may bid on ("extra_purchaseId"): a unit price and the bid button quote on it. */
public class TakeBusinessDetailActivity extends PurchaseDetailActivity {

    @Override
    protected void onPurchaseLoaded(final JSONObject purchase) {
        final EditText price = (EditText) findViewById(R.id.edit_price);
        price.setVisibility(View.VISIBLE);
        findViewById(R.id.button_bid).setVisibility(View.VISIBLE);
        findViewById(R.id.button_bid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is read when the button is tapped, not when the purchase loads, so the
                // latest input is sent.
                getAppService().bidPurchase(purchase.optInt("id"), price.getText().toString().trim(), new ApiCallback<JSONObject>() {
                    int bidSum;

                    @Override
                    public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                        bidSum = json.optJSONObject("Result").optInt("bidSum");
                        // Posting the callback itself moves the event and finish onto the
                        // handler's thread.
                        mHandler.post(this);
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }

                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PurchaseBidEvent(purchase.optInt("id"), bidSum));
                        finish();
                    }
                });
            }
        });
    }
}
