/*
 * Takes the current user's Weibo profile JSON and fills only what the user lacks: the summary from
 * "description" and the avatar from "avatar_hd". Each filled field goes to the service with the
 * shared ProfileUpdateCallback. The optional completion action is then posted to the shared
 * handler.
 */
package com.bellatro.client.android.friend;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.service.ServiceCallback;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 微博用户基本信息回调处理
 */
class ProfileFetchCallback implements RequestListener {
    final DialogListeners dialogListeners;
    final ServiceCallback<JSONObject> responseCallback;
    final Runnable completionAction;

    ProfileFetchCallback(DialogListeners dialogListeners, Runnable completionAction) {
        this.dialogListeners = dialogListeners;
        this.completionAction = completionAction;
        this.responseCallback = new ProfileUpdateCallback(this);
    }

    /**
     * Skipped when no action was given or the activity is finishing; otherwise the action runs
     * later through the handler, not inline.
     */
    void postCompletion() {
        if (completionAction != null && !dialogListeners.activity.isFinishing()) {
            dialogListeners.handler.post(completionAction);
        }
    }

    @Override
    public void onComplete(String profileJson) {
        try {
            JSONObject jsonObject = new JSONObject(profileJson);
            String avatarHdUrl = JSONUtils.getString(jsonObject, "avatar_hd", "").trim();
            String summary = JSONUtils.getString(jsonObject, "description", "").trim();
            if (StringUtils.isEmpty(dialogListeners.getCurrentUser().summary)
                    && StringUtils.isNotEmpty(summary)) {
                // The summary is written to the current user before updateUserInfo is called with
                // three empty arrays.
                dialogListeners.getCurrentUser().summary = summary;
                dialogListeners.getService().updateUserInfo(JSONUtils.EMPTY_JSONARRAY,
                        JSONUtils.EMPTY_JSONARRAY,
                        JSONUtils.EMPTY_JSONARRAY,
                        responseCallback);
            }

            if (StringUtils.isEmpty(dialogListeners.getCurrentUser().avatar)
                    && StringUtils.isNotEmpty(avatarHdUrl)) {
                // The image is downloaded on whichever thread delivers this callback. A download
                // error is only logged, and an empty or missing result skips the upload.
                byte[] avatarData = null;
                try {
                    avatarData = IOUtils.getByteArrayData(avatarHdUrl);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }

                if (avatarData != null && avatarData.length > 0) {
                    dialogListeners.getService().uploadAvatar(avatarData, responseCallback);
                }
            }

            // 触发结束事件
            postCompletion();
        } catch (Exception e) {
            // A parse error lands here, so the completion action is not posted; a Weibo error is
            // likewise only logged.
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void onWeiboException(WeiboException exception) {
        LogUtils.printStackTrace(exception);
    }
}
