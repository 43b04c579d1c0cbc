package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bellatro.client.android.friend.DialogListeners;

import java.io.File;

/** "Install/update now": opens the installer already downloaded for that version, else the download link. */
class TabView5Activity$1$1$1$1 implements DialogInterface.OnClickListener {
    final TabView5Activity$1$1$1 decision;
    final double latestVersion;

    TabView5Activity$1$1$1$1(TabView5Activity$1$1$1 decision, double latestVersion) {
        this.decision = decision;
        this.latestVersion = latestVersion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TabView5Activity activity = decision.callback.listener.activity;
        File apk = DialogListeners.checkInstalled(activity.getMainActivity(), (float) latestVersion);
        Intent intent = apk != null
                ? new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(decision.callback.downloadUrl));
        activity.getMainActivity().startActivity(intent);
        dialog.dismiss();
    }
}
