package com.bellatro.client.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

/** A list of choices and a cancel button; the listener gets the dialog and the chosen index. */
public class ListItemsDialog extends ConfirmDialogBuilder {

    public ListItemsDialog(Context context) {
        super(context);
        positiveText = null;
    }

    public ListItemsDialog setItems(String[] items, final DialogInterface.OnClickListener listener) {
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(ListItemsDialog.this, which);
                }
            }
        });
        return this;
    }
}
