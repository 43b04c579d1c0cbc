package com.bellatro.client.android.friend;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** Reply of the code check (messageCode 2 = right): the listener's success or failure action runs on the main thread. */
class VerifyCodeCallback implements ServiceCallback<Object> {
    final ValidateCodeClickListener listener;

    VerifyCodeCallback(ValidateCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(Object result, RequestInfo info) {
        int code = JSONUtils.getInt(JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT), "messageCode", -1);
        listener.dialogListeners.handler.post(code == 2 ? listener.successCallback : listener.failureCallback);
    }

    @Override
    public void onError(Exception e) {
        listener.dialogListeners.handler.post(listener.failureCallback);
    }
}
