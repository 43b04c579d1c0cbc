/*
 * Builds a dialog from the pay_dialog layout that shows the fee, and wires each pay button to
 * dismiss the dialog before it hands the button's index to the Callback. Before calling
 * showDialog, the caller may change the title and hide pay ways; dismiss closes the dialog from
 * outside.
 */
package com.quadavik.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;

/** Asks how to pay a fee: one button per enabled pay way (0 Alipay, 1 WeChat, 2 wallet) and a close button. */
public class PayDialog {

    public interface Callback {
        void onPayTypeSelected(int payType);
    }

    private final Dialog dialog;
    private final View[] payWays;
    /** Closes the dialog unless the caller sets its own listener. */
    public final View closeButton;

    public PayDialog(Activity activity, double totalFee, final Callback cb) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.pay_dialog);
        ((TextView) dialog.findViewById(R.id.text_total_fee)).setText("￥" + totalFee);
        // The array order fixes the pay type codes: indexes 0, 1 and 2 are what the click
        // listeners report and what setPayWaysEnabled's three arguments map to.
        payWays = new View[] {dialog.findViewById(R.id.button_alipay), dialog.findViewById(R.id.button_wechat),
                dialog.findViewById(R.id.button_wallet)};
        for (int i = 0; i < payWays.length; i++) {
            final int payType = i;
            payWays[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cb.onPayTypeSelected(payType);
                }
            });
        }
        closeButton = dialog.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void setPayTitle(String title) {
        ((TextView) dialog.findViewById(R.id.text_pay_title)).setText(title);
    }

    public void setPayWaysEnabled(boolean alipay, boolean wechat, boolean wallet) {
        boolean[] on = {alipay, wechat, wallet};
        for (int i = 0; i < on.length; i++) {
            // GONE rather than INVISIBLE lets the remaining buttons close up; a hidden button
            // keeps its listener but cannot be tapped.
            payWays[i].setVisibility(on[i] ? View.VISIBLE : View.GONE);
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
