package com.bellatro.client.android.entity;

import android.app.Activity;
import android.content.Context;

/**
 * Upgrade prompts before old-version actions. A true result means a prompt took the action over and
 * runs the Runnable once passed; this client is current, so no prompt is needed.
 */
public final class UpgradeInfos {

    public static boolean checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(Context context, Runnable action) {
        return false;
    }

    public static boolean checkUpgradeInPushCardExchangeMessage(Activity activity, Runnable action) {
        return false;
    }
}
