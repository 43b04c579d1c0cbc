package com.quadavik.app.share;

import android.app.Activity;

/** The share data of the product screens (see ShareContent). */
public class ShareDataHelper extends ShareContent {

    public ShareDataHelper(Activity activity, Activity mainActivity) {
        super(activity, mainActivity);
    }
}
