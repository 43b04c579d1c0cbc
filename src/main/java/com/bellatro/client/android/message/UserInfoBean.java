package com.bellatro.client.android.message;

import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** Hands integral notices ({"integral", "description"}) to the screen in front (one callback at a time). */
public class UserInfoBean {

    private ServiceCallback<JSONObject> callback;

    /** null clears. */
    public void setCallback(ServiceCallback<JSONObject> callback) {
        this.callback = callback;
    }

    public void notify(JSONObject notice) {
        ServiceCallback<JSONObject> c = callback;
        if (c != null) {
            try {
                c.onFinish(notice, null);
            } catch (Exception e) {
                c.onError(e);
            }
        }
    }
}
