// Stand-in for the Sina Weibo SDK: the app's Weibo sign-in settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public final Context context;
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
