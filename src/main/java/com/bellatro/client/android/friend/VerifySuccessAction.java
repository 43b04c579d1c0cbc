package com.bellatro.client.android.friend;

import android.widget.Toast;

import com.quadavik.R;

/** The code was right: the number is taken as my verified mobile, then the listener's verifiedAction runs. */
class VerifySuccessAction implements Runnable {
    final ValidateCodeClickListener listener;

    VerifySuccessAction(ValidateCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialogListeners.getCurrentUser().mobilePhone = listener.mobileNo;
        listener.dialogListeners.getCurrentUser().save();
        Toast.makeText(listener.dialogListeners.activity, R.string.text_validate_successfully, Toast.LENGTH_SHORT).show();
        if (listener.verifiedAction != null) {
            listener.verifiedAction.run();
        }
    }
}
