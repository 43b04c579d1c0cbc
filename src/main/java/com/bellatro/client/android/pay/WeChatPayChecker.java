package com.bellatro.client.android.pay;

import android.app.Activity;
import android.widget.Toast;

import com.bellatro.client.android.entity.connect.WeiXin;

/** Whether WeChat can pay on this device; tells the user when it cannot. */
public class WeChatPayChecker {
    private final Activity activity;

    public WeChatPayChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isAvailable() {
        if (WeiXin.getInstance(activity).iwxapi.isWXAppInstalled()) return true;
        Toast.makeText(activity, "未安装微信，无法使用微信支付", Toast.LENGTH_SHORT).show();
        return false;
    }
}
