package com.bellatro.client.android.dialog;

import android.app.Activity;

/** The tip dialog ({@link TipsDialog}) under this name. */
public class TipDialog extends TipsDialog {

    public TipDialog(Object helper, Activity activity) {
        super(helper, activity);
    }
}
