package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/**
 * Reply of the manual update check: keeps the server's three fields and lets TabView5Activity$1$1$1
 * decide on the UI thread. The check icon stops spinning when the call ends.
 */
class TabView5Activity$1$1 extends ApiCallback<JSONObject> {
    final TabView5Activity$1 listener;
    String updateDetail, downloadUrl, latestVersion;

    TabView5Activity$1$1(TabView5Activity$1 listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
        JSONObject r = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
        updateDetail = JSONUtils.getString(r, "updateDetail", "");
        downloadUrl = JSONUtils.getString(r, "downloadUrl", "");
        latestVersion = JSONUtils.getString(r, "latestVersion", "");
        listener.activity.mHandler.post(new TabView5Activity$1$1$1(this));
    }

    @Override
    public void onError(Exception e) {
        listener.activity.getActivityHelper().handleException(e);
    }

    @Override
    public void onComplete() {
        listener.activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.activity.findViewById(R.id.ic_check_update).clearAnimation();
            }
        });
    }
}
