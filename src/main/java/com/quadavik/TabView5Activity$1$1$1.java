package com.quadavik;

import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ServiceManager;

/**
 * Decides, from the fields of the enclosing check-update callback, whether to offer an update.
 */
class TabView5Activity$1$1$1 implements Runnable {
    final TabView5Activity.UpdateCheckCallback callback;

    TabView5Activity$1$1$1(TabView5Activity.UpdateCheckCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        boolean needUpdate = false;
        // All three server fields must be non-empty. Otherwise the app counts as up to date.
        if (StringUtils.isNotEmpty(callback.updateDetail) && StringUtils.isNotEmpty(callback.downloadUrl) && StringUtils.isNotEmpty(callback.latestVersion)) {
            double latestVersion = 0;
            try {
                latestVersion = Double.valueOf(callback.latestVersion);
                // If the local version fails to parse, needUpdate stays false and the up-to-date
                // toast shows. Example: server "1.8" versus local "1.7" gives 1.8 > 1.7, so the
                // dialog opens.
                needUpdate = (latestVersion > Double.valueOf(ServiceManager.latestVersion));
            } catch (Exception ignore) {
            }

            if (needUpdate) {
                // The dialog cannot be cancelled. The positive label reads "install" when a
                // downloaded copy of that version is found, otherwise "update".
                new ConfirmDialogBuilder(callback.listener.activity.getMainActivity())
                        .setMessage(callback.updateDetail).setNegativeButton(R.string.text_till_the_next_time, new TabView5Activity.NextTimeListener(this, latestVersion))
                        .setPositiveButton(DialogListeners.checkInstalled(callback.listener.activity.getMainActivity(), (float) latestVersion) != null ?
                                        R.string.text_install_now_more : R.string.text_update_now_more,
                                new TabView5Activity.UpdateNowListener(this, latestVersion)).setCancelable(false).show();
            }
        }
        // Also reached when any server field is empty.
        if (!needUpdate) {
            Toast.makeText(callback.listener.activity.getMainActivity(),
                    R.string.text_cureent_app_is_lastest_version,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
