/*
 * Handles the delete dialog's choice: the dialog always closes, only item 0 starts the deletion
 * through UserLongClickListener, and any other index just closes it.
 */
package com.bellatro.client.android.friend;

import android.content.DialogInterface;

/** The delete dialog's items: 0 deletes the contact, 1 cancels. */
class DeleteUserDialogListener implements DialogInterface.OnClickListener {
    final UserLongClickListener listener;

    DeleteUserDialogListener(UserLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            listener.deleteUser();
        }
    }
}
