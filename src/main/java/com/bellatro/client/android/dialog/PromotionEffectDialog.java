/*
 * Shows whether a product's promotion is still running. For the product's owner it adds a row that
 * closes the dialog and opens the promotion results screen for the product id.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.app.product.MyProductResultActivity;

/** The promotion state of a product; the owner can open its promotion results. */
public class PromotionEffectDialog extends Dialog {

    public PromotionEffectDialog(final Activity activity, int isDelete, int store, final int productId, boolean isMine) {
        super(activity);
        LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.VERTICAL);
        TextView state = new TextView(activity);
        // Running only when the product is not deleted (isDelete 0) and has stock; e.g. isDelete 0
        // with store 0 shows the stopped text.
        state.setText(isDelete == 0 && store > 0 ? "推广中" : "商品已失效，推广已停止");
        l.addView(state);
        if (isMine) {
            TextView open = new TextView(activity);
            open.setText("查看推广效果");
            open.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    activity.startActivity(new Intent(activity, MyProductResultActivity.class).putExtra("extra_product_id", productId));
                }
            });
            l.addView(open);
        }
        setContentView(l);
    }
}
