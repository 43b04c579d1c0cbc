/*
 * Builds a two-item AlertDialog over the given activity and turns the user's choice into empty
 * messages on the caller's Handler. show first closes any dialog still open, so the panel holds
 * one dialog at a time.
 */
package com.bellatro.client.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.quadavik.R;

/** The ways to contact a poster: phone (message 0) or mail (1) to the handler; cancel sends 2. */
public class InputPanel {

    private final Activity activity;
    private final Handler handler;
    private AlertDialog dialog;

    public InputPanel(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void show() {
        // Closes a dialog left open by an earlier show before the new one replaces the reference.
        reset();
        dialog = new AlertDialog.Builder(activity)
                .setItems(new String[] {activity.getString(R.string.text_contact_by_phone), activity.getString(R.string.text_email)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // which is the item index, so phone sends 0 and mail sends 1.
                                handler.sendEmptyMessage(which);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Back or a tap outside cancels the dialog and sends 2. Picking an item
                        // does not pass through here.
                        handler.sendEmptyMessage(2);
                    }
                }).show();
    }

    /** Closes the panel. */
    public void reset() {
        // dialog is null until the first show.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
