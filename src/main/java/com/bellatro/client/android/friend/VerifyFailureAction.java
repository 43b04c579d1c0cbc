/*
 * Runnable posted when the code check fails or errors: it only shows a try-again toast and changes
 * no state.
 */
package com.bellatro.client.android.friend;

import android.widget.Toast;

import com.quadavik.R;

/** The code was wrong. */
class VerifyFailureAction implements Runnable {
    final ValidateCodeClickListener listener;

    VerifyFailureAction(ValidateCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.dialogListeners.activity, R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
    }
}
