/*
 * Builds on the shared purchase detail screen: once the parent has loaded the purchase, this adds
 * an edit button to the bar and one tappable row per quote. Loading happens in the parent's
 * onCreate, which calls onPurchaseLoaded from the Runnable it posts to mHandler, and only with a
 * non-null purchase.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.quadavik.R;
import com.quadavik.app.takebusiness.CheckBusinessActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** A purchase demand of mine ("extra_purchaseId"): the bar's button edits and re-publishes it, a row per quote opens the quote. */
public class MyPurchaseDetailActivity extends PurchaseDetailActivity {

    @Override
    protected void onPurchaseLoaded(final JSONObject purchase) {
        getNavigationBarHelper().setRightButton(getString(R.string.text_edit_purchasing_info), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the publish screen in re-publish mode, with a bean built from the loaded
                // JSON.
                startActivity(new Intent(MyPurchaseDetailActivity.this, PublishPurchaseActivity.class)
                        .putExtra("extra_is_redeploypurchase", true).putExtra("extra_purchase_obj", new PurchaseAdapterBean(purchase, -1)));
            }
        });
        ViewGroup layout = (ViewGroup) findViewById(R.id.purchase_layout);
        // A purchase without "bidInfoList" gets no quote rows.
        JSONArray bids = purchase.optJSONArray("bidInfoList");
        for (int i = 0; bids != null && i < bids.length(); i++) {
            // Final so that each row's click listener opens its own quote.
            final JSONObject bid = bids.optJSONObject(i);
            TextView row = new TextView(this);
            // Padding is in raw pixels, not density-independent units.
            row.setPadding(30, 30, 30, 30);
            // Missing quote fields print as empty strings.
            row.setText(bid.optString("productName") + "  ¥" + bid.optString("bidPrice") + "/" + bid.optString("unit"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quote without an id passes 0.
                    startActivity(new Intent(MyPurchaseDetailActivity.this, CheckBusinessActivity.class).putExtra("extra_bid_id", bid.optInt("id")));
                }
            });
            layout.addView(row);
        }
    }
}
