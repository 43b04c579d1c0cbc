/*
 * Shows a delete or cancel menu when a user row is long-pressed. The row item may be a Cursor,
 * converted through CursorUserAdapter, or a UserAdapterBean. The chosen user is kept in
 * selectedUser, which DeleteUserDialogListener relies on once the menu is answered. deleteUser
 * shows a progress dialog and sends the removal by uid and server id, with DeleteUserCallback
 * handling the reply.
 */
package com.bellatro.client.android.friend;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.CursorUserAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import org.json.JSONArray;

/**
 * 用户列表长按事件监听器
 */
class UserLongClickListener implements AdapterView.OnItemLongClickListener {
    final DialogListeners dialogListeners;
    /**
     * Holds the last long-pressed user; each long press overwrites it, with null for an unknown
     * item type.
     */
    UserAdapterBean selectedUser;

    UserLongClickListener(DialogListeners dialogListeners) {
        this.dialogListeners = dialogListeners;
        this.selectedUser = null;
    }

    /**
     * Must run after onItemLongClick has set selectedUser; a null user throws here.
     */
    void deleteUser() {
        new JSONArray().put(selectedUser.mUid);
        dialogListeners.showProgress(R.string.text_deleting);
        dialogListeners.getService().deleteContact(selectedUser.mUid,
                selectedUser.mServerId,
                new DeleteUserCallback(this));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemObject = parent.getItemAtPosition(position);
        if (itemObject instanceof Cursor) {
            selectedUser = CursorUserAdapter.getUserAdapterBean((Cursor) itemObject);
        } else if (itemObject instanceof UserAdapterBean) {
            selectedUser = (UserAdapterBean) itemObject;
        } else {
            selectedUser = null;
        }

        if (selectedUser != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogListeners.getActivity());
            builder.setTitle(selectedUser.mUserName);
            builder.setItems(
                    new String[]{
                            dialogListeners.activity.getString(R.string.text_delete),
                            dialogListeners.activity.getString(R.string.text_cancel)
                    },
                    new DeleteUserDialogListener(this));
            builder.show();
            // Returning true consumes the long press, so no normal click follows; false leaves the
            // event to other handlers.
            return true;
        } else {
            return false;
        }
    }

}
