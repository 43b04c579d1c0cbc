/*
 * Handles the reply to a request for a verification code. Any messageCode other than 2 is turned
 * into an error whose text comes from ErrorCode. Both outcomes dismiss the progress, then post
 * their toast and button changes through the dialog listeners' handler.
 */
package com.bellatro.client.android.friend;

import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/** Reply of the send-code request (messageCode 2 = sent): tells the user and keeps the send button off for a minute. */
class SendCodeCallback implements ServiceCallback<Object> {
    final ValidateCodeClickListener listener;

    SendCodeCallback(ValidateCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(Object result, RequestInfo info) {
        // A reply without Result or messageCode reads as -1 and so takes the error path.
        int code = JSONUtils.getInt(JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT), "messageCode", -1);
        if (code != 2) {
            onError(new Exception(ErrorCode.getMessage(code)));
            return;
        }
        // Progress is dismissed here, on the reply's thread, while all view work below goes
        // through the handler.
        listener.dialogListeners.dismissProgress();
        listener.dialogListeners.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(listener.dialogListeners.activity, R.string.text_validate_code_sent, Toast.LENGTH_SHORT).show();
                listener.sendButton.setEnabled(false);
                // The send button is re-enabled 60000 ms (60 s) later, on its own view's queue.
                listener.sendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.sendButton.setEnabled(true);
                    }
                }, 60000);
            }
        });
    }

    @Override
    public void onError(Exception e) {
        listener.dialogListeners.dismissProgress();
        // An exception without a message falls back to the generic send-failure string.
        final String message = e.getMessage();
        listener.dialogListeners.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(listener.dialogListeners.activity, message != null ? message
                        : listener.dialogListeners.activity.getString(R.string.text_send_validate_code_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
