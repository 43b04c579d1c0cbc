package com.bellatro.client.android.friend;

import com.bellatro.client.android.service.ServiceCallback;

/** Reply of the code check: the listener's success or failure action runs on the main thread. */
class VerifyCodeCallback implements ServiceCallback<Object> {
    final ValidateCodeClickListener listener;

    VerifyCodeCallback(ValidateCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(Object result, RequestInfo info) {
        listener.dialogListeners.handler.post(listener.successCallback);
    }

    @Override
    public void onError(Exception e) {
        listener.dialogListeners.handler.post(listener.failureCallback);
    }
}
