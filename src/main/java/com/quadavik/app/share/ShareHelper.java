package com.quadavik.app.share;

import android.app.Activity;

/** The share data of the store rows (see ShareContent). */
public class ShareHelper extends ShareContent {

    public ShareHelper(Activity activity, Activity mainActivity) {
        super(activity, mainActivity);
    }
}
