// Stand-in for the Sina Weibo SDK single sign-on handler: keeps the values the Weibo app returns
// to the activity (there is no Weibo app here, so nothing is signed in unless a result arrives).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;

public class SsoHandler {
    public final Activity activity;
    public final WeiboAuth weiboAuth;
    /** Values of the last successful sign-in result (access_token, uid, ...), null before. */
    public Bundle values;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.weiboAuth = weiboAuth;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().getString("access_token") != null) {
            values = data.getExtras();
        }
    }
}
