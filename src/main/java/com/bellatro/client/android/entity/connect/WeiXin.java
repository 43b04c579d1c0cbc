package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.content.Context;

import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/** WeChat sign-in and pay through the WeChat SDK; the code-for-openid exchange goes through the app's server. */
public final class WeiXin {

    /** The app's WeChat app id (res/raw/app_config "thirdApp"). */
    public static String APP_ID = "";

    public static class StateConstant {
        /** State of the last sign-in request sent for account binding. */
        public static String OTHER_STATE = "";
    }

    private static WeiXin instance;
    public final IWXAPI iwxapi;

    private WeiXin(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public static synchronized WeiXin getInstance(Context context) {
        if (instance == null) {
            instance = new WeiXin(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Top-level "openid" of the WeChat user who signed in with authCode. */
    public void doGetAccessToken(String authCode, ServiceCallback<JSONObject> cb) {
        ServiceManager.getInstance().call("weixinAccessToken", false, null, cb, "code", authCode);
    }

    public static void sendWeChatPayReq(Activity activity, String appId, String appKey, String nonceStr,
            String partnerId, String prepayId, String timestamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        getInstance(activity).iwxapi.sendReq(req);
    }
}
