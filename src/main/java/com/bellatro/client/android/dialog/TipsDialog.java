package com.bellatro.client.android.dialog;

import android.app.Activity;

/**
 * A tip text with one OK button. The first argument is the caller's helper; the dialog only needs
 * the activity. TipDialog, TipsDialogBuilder, MemberTipsDialog and InfoTipsDialog are this dialog
 * under the names their callers use.
 */
public class TipsDialog extends ConfirmDialogBuilder {

    public TipsDialog(Object helper, Activity activity) {
        super(activity);
        setSingleButton(true);
    }
}
