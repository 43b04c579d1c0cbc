/*
 * Keeps the options of one add-contact request (dialog, contact state, user and server ids, anchor
 * view, success and failure actions) so that the reply can be handled with them once it arrives.
 */
package com.bellatro.client.android.friend;

import android.view.View;

import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** Reply of an add-contact request: hands the outcome to SendResultRunnable on the main thread. */
class AddFriendCallback implements ServiceCallback<JSONObject> {
    final AddFriendClickListener addFriendListener;
    final boolean showDialog;
    final boolean notContact;
    final long uid;
    final long serverId;
    final Runnable failureCallback;
    final View anchorView;
    final Runnable successCallback;

    AddFriendCallback(AddFriendClickListener addFriendListener, boolean showDialog, boolean notContact, long uid, long serverId,
            Runnable failureCallback, View anchorView, Runnable successCallback) {
        this.addFriendListener = addFriendListener;
        this.showDialog = showDialog;
        this.notContact = notContact;
        this.uid = uid;
        this.serverId = serverId;
        this.failureCallback = failureCallback;
        this.anchorView = anchorView;
        this.successCallback = successCallback;
    }

    @Override
    public void onFinish(JSONObject response, RequestInfo info) {
        // Posted to the main-thread handler because the reply may arrive on another thread while
        // the result handling works with views.
        addFriendListener.dialogListeners.handler.post(new SendResultRunnable(this, info, response, null));
    }

    @Override
    public void onError(Exception e) {
        // Errors get an empty RequestInfo and no response, with the exception's message as the
        // only detail; a message-less exception passes null.
        addFriendListener.dialogListeners.handler.post(new SendResultRunnable(this, new RequestInfo(), null, e.getMessage()));
    }
}
