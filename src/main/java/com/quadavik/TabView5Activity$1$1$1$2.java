package com.quadavik;

import android.content.DialogInterface;

/** "Next time": closes the update offer. */
class TabView5Activity$1$1$1$2 implements DialogInterface.OnClickListener {
    final TabView5Activity$1$1$1 decision;
    final double latestVersion;

    TabView5Activity$1$1$1$2(TabView5Activity$1$1$1 decision, double latestVersion) {
        this.decision = decision;
        this.latestVersion = latestVersion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
