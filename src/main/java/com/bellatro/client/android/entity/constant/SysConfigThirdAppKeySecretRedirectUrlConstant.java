/*
 * Copies third-party sign-in keys from the shared app config into the static fields of the Weibo
 * and WeChat classes.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;

import org.json.JSONObject;

/** Third-party app keys and redirect addresses (res/raw/app_config "thirdApp"). */
public final class SysConfigThirdAppKeySecretRedirectUrlConstant {

    public static void initRawData(Context context, boolean reload) {
        MultiAppConfigInfo.initRawIndustry(context, reload);
        // Each value falls back to the field's current value, so a missing key keeps the built-in
        // default, and a missing "thirdApp" object changes nothing.
        JSONObject o = MultiAppConfigInfo.config().optJSONObject("thirdApp");
        if (o != null) {
            WeiboConnect.WEIBO_KEY = o.optString("weiboKey", WeiboConnect.WEIBO_KEY);
            WeiboConnect.WEIBO_REDIRECTURL = o.optString("weiboRedirectUrl", WeiboConnect.WEIBO_REDIRECTURL);
            WeiXin.APP_ID = o.optString("wxAppId", WeiXin.APP_ID);
        }
    }
}
