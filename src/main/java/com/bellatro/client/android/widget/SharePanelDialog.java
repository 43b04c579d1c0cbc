/*
 * Uses a vertical LinearLayout as the dialog content and adds one clickable TextView per item.
 * Each row keeps the index it was created with; a tap closes the dialog and then passes the dialog
 * and that index to the DialogInterface listener. Items can be added over several calls.
 */
package com.bellatro.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The share targets, one row each (icon and name); a tap reports the row's index and closes. */
public class SharePanelDialog extends Dialog {

    public static class SharePanelItem {
        /**
         * A drawable resource id and a string resource id.
         */
        final int iconRes, textRes;

        public SharePanelItem(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }

    private final LinearLayout items;
    private DialogInterface.OnClickListener listener;

    public SharePanelDialog(Activity activity) {
        super(activity);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        setContentView(items);
    }

    public void addItems(SharePanelItem... panelItems) {
        for (SharePanelItem item : panelItems) {
            // Taken from the current row count, so numbering carries on across calls: two items
            // and then one more get 0, 1 and 2.
            final int index = items.getChildCount();
            TextView row = new TextView(getContext());
            row.setText(item.textRes);
            // Padding is in raw pixels.
            row.setPadding(30, 20, 30, 20);
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before the listener runs. The listener is read at tap
                    // time, so it may be set after addItems.
                    dismiss();
                    if (listener != null) listener.onClick(SharePanelDialog.this, index);
                }
            });
            items.addView(row);
        }
    }

    public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
