package com.bellatro.client.android.entity.connect;

import android.content.Context;

/** QQ sign-in: the token stored per user. */
public final class TencentQQConnect {

    /** Forgets the QQ token of the user. */
    public static void clear(Context context, long uid) {
        context.getSharedPreferences("qq" + uid, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
