package com.quadavik.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

import pay.PayResult;

/**
 * Pays an order the server makes: the callback of the pay call. Its reply's Result.order is paid
 * with Alipay (Base64 order text) or WeChat (JSON {retcode, retmsg: Base64 pay parameters}); the
 * outcome reaches the Callback on the UI thread (WeChat's through onPayResult).
 */
public class ShareHelper extends ApiCallback<JSONObject> {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Activity activity;
    private final int payType;
    private final Callback cb;

    /** The last two arguments (false, 2 from the marketing page) are not used by this client. */
    public ShareHelper(Activity activity, int payType, Callback cb, boolean unused, int unusedType) {
        this.activity = activity;
        this.payType = payType;
        this.cb = cb;
    }

    @Override
    public void onFinish(JSONObject response, ServiceCallback.RequestInfo info) throws Exception {
        String order = JSONUtils.getString(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "order", "");
        if (order.isEmpty()) {
            onPayResult(1);
        } else if (payType == 1) {
            JSONObject data = new JSONObject(order);
            if (data.optInt("retcode", -1) < 0) {
                onPayResult(1);
                return;
            }
            JSONObject p = new JSONObject(new String(Base64.decode(data.optString("retmsg"), Base64.DEFAULT), "utf-8"));
            WeiXin.sendWeChatPayReq(activity, p.optString("appid"), p.optString("appkey"), p.optString("noncestr"),
                    p.optString("partnerid"), p.optString("prepayid"), p.optString("timestamp"), p.optString("sign"));
        } else {
            String result = new PayTask(activity).pay(new String(Base64.decode(order, Base64.DEFAULT), "utf-8"), true);
            onPayResult("操作成功".equals(new PayResult(result).getResultMessage()) ? 0 : 1);
        }
    }

    @Override
    public void onError(Exception e) {
        onPayResult(1);
    }

    /** A pay screen's answer ("pay_result": "success", else failed); no data is no answer. */
    public void handleActivityResult(Intent data) {
        if (data != null && data.hasExtra("pay_result")) {
            onPayResult("success".equalsIgnoreCase(data.getStringExtra("pay_result")) ? 0 : 1);
        }
    }

    /** 0 paid, anything else failed or cancelled. */
    public void onPayResult(final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onFailure();
                }
            }
        });
    }
}
