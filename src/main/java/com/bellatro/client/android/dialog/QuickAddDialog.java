/*
 * Shows one message and one button stacked vertically. The caller sets both texts by resource id
 * and gives the button a listener, which runs after the dialog closes.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.app.ActivityHelper;

/** A message with one action button (e.g. "edit the product" when it is out of stock). */
public class QuickAddDialog extends Dialog {

    final TextView message;
    final Button button;

    public QuickAddDialog(ActivityHelper helper, Activity activity) {
        super(activity);
        LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(message = new TextView(activity));
        l.addView(button = new Button(activity));
        setContentView(l);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    /**
     * Each call replaces the earlier listener. Until this is called the button has no text and a
     * tap does nothing.
     */
    public void setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
        button.setText(resId);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener receives this dialog already closed, with
                // BUTTON_POSITIVE as the button id, as an AlertDialog positive button would
                // report.
                dismiss();
                listener.onClick(QuickAddDialog.this, BUTTON_POSITIVE);
            }
        });
    }
}
