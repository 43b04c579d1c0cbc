package com.bellatro.client.android.entity.connect;

import android.content.Context;

/** Weibo sign-in settings and the token stored per user. */
public final class WeiboConnect {

    public static String WEIBO_KEY = "", WEIBO_REDIRECTURL = "";

    /** Forgets the Weibo token of the user. */
    public static void clear(Context context, long uid) {
        context.getSharedPreferences("weibo" + uid, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
