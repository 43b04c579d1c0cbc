// Stand-in for the Sina Weibo SDK single sign-on handler: authorize starts the Weibo app's sign-in
// screen for a result, and authorizeCallBack keeps the values it returns and answers the listener
// (there is no Weibo app here, so nothing is signed in unless a result arrives).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** The request code of the Weibo app's sign-in screen. */
    public static final int REQUEST_CODE = 32973;

    public final Activity activity;
    public final WeiboAuth weiboAuth;
    /** Values of the last successful sign-in result (access_token, uid, ...), null before. */
    public Bundle values;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.weiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        activity.startActivityForResult(new Intent().setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity")
                .putExtra("appKey", weiboAuth.appKey).putExtra("redirectUri", weiboAuth.redirectUrl)
                .putExtra("scope", weiboAuth.scope), REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        boolean signedIn = resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().getString("access_token") != null;
        if (signedIn) {
            values = data.getExtras();
        }
        if (requestCode == REQUEST_CODE && listener != null) {
            WeiboAuthListener answered = listener;
            listener = null;
            if (signedIn) {
                answered.onComplete(values);
            } else {
                answered.onCancel();
            }
        }
    }
}
