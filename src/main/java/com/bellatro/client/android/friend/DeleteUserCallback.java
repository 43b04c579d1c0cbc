/*
 * Finishes a delete-contact request started from a long press. It hides the progress dialog in
 * both outcomes. On success it drops the contact from the current user and posts change events; on
 * error it shows a failure toast.
 */
package com.bellatro.client.android.friend;

import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;
import com.quadavik.event.ContactChangeEvent;
import com.quadavik.event.FriendChangeEvent;

import org.json.JSONObject;

/** Reply of a delete-contact request: the contact leaves my friends and the lists redraw. */
class DeleteUserCallback implements ServiceCallback<JSONObject> {
    final UserLongClickListener listener;
    final UserAdapterBean user;

    DeleteUserCallback(UserLongClickListener listener) {
        this.listener = listener;
        // The user is captured at construction, so a later long press on another row cannot change
        // which contact the reply removes.
        this.user = listener.selectedUser;
    }

    @Override
    public void onFinish(JSONObject result, RequestInfo info) {
        listener.dialogListeners.dismissProgress();
        // The local friend list is updated before the events go out, so listeners redraw from the
        // new state.
        listener.dialogListeners.getCurrentUser().removeFriend(user.mUid);
        toast(R.string.text_delete_ok);
        EventBus.getDefault().post(new FriendChangeEvent(true, user.mUid, 0));
        EventBus.getDefault().post(new ContactChangeEvent());
    }

    @Override
    public void onError(Exception e) {
        listener.dialogListeners.dismissProgress();
        toast(R.string.text_delete_failure);
    }

    private void toast(final int resId) {
        listener.dialogListeners.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(listener.dialogListeners.activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
