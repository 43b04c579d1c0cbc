package com.bellatro.client.android.dialog;

import android.app.Activity;

/** The tip dialog ({@link TipsDialog}) under this name. */
public class TipsDialogBuilder extends TipsDialog {

    public TipsDialogBuilder(Object helper, Activity activity) {
        super(helper, activity);
    }
}
