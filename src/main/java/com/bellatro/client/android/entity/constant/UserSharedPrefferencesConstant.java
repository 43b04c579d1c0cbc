/*
 * Holds one process-wide SharedPreferences file, named "up" plus a user id, created on the first
 * getInstance call.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;
import android.content.SharedPreferences;

/** Preferences of the signed-in user; dropped at logout. */
public final class UserSharedPrefferencesConstant {

    private static UserSharedPrefferencesConstant instance;

    public final SharedPreferences prefs;

    private UserSharedPrefferencesConstant(Context context, long uid) {
        prefs = context.getSharedPreferences("up" + uid, Context.MODE_PRIVATE);
    }

    public static synchronized UserSharedPrefferencesConstant getInstance(Context context, long uid) {
        // The uid of later calls is ignored while an instance exists: getInstance(ctx, 7) after
        // getInstance(ctx, 5) still gives file up5 until cleanInstanct drops it.
        if (instance == null) {
            instance = new UserSharedPrefferencesConstant(context, uid);
        }
        return instance;
    }

    public static synchronized void cleanInstanct() {
        instance = null;
    }
}
