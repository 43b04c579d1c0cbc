package com.bellatro.client.android.dialog;

import android.app.Activity;

/** The tip dialog ({@link TipsDialog}) with its message given at once. */
public class InfoTipsDialog extends TipsDialog {

    public InfoTipsDialog(Activity activity, String message) {
        super(null, activity);
        setMessage(message);
    }
}
