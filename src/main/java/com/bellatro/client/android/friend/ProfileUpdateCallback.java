/*
 * Handles the server's reply to a profile change: it copies any returned avatar into the current
 * user and saves the user, while errors are only logged.
 */
package com.bellatro.client.android.friend;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

/** Reply of the summary update or the avatar upload: an avatar the server sends back becomes mine. */
class ProfileUpdateCallback implements ServiceCallback<JSONObject> {
    final ProfileFetchCallback fetchCallback;

    ProfileUpdateCallback(ProfileFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onFinish(JSONObject result, RequestInfo info) {
        // A missing Result or avatar gives "", which leaves the stored avatar unchanged, but the
        // user is saved either way.
        String avatar = JSONUtils.getString(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "avatar", "");
        User user = fetchCallback.dialogListeners.getCurrentUser();
        if (avatar.length() > 0) {
            user.avatar = avatar;
        }
        user.save();
    }

    @Override
    public void onError(Exception e) {
        LogUtils.printStackTrace(e);
    }
}
