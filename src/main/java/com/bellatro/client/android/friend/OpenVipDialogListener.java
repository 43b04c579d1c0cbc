package com.bellatro.client.android.friend;

import android.content.DialogInterface;

/**
 * Opens the VIP page when the positive button of a SendResultRunnable dialog is pressed. It
 * reaches dialogListeners through the runnable's AddFriendCallback and that callback's
 * AddFriendClickListener.
 */
class OpenVipDialogListener implements DialogInterface.OnClickListener {
    final SendResultRunnable resultRunnable;
    
    OpenVipDialogListener(SendResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        resultRunnable.wrapper.addFriendListener.dialogListeners.openVipPage();
    }
}
