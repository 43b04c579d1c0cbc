package com.quadavik.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.event.AuthEvent;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat's answer to the app (WeChat starts it with the answer in its extras). The code of a
 * sign-in sent for binding is kept in authCode for the web page; other answers are posted as
 * AuthEvent.
 */
public class WXEntryActivity extends Activity {
    public static String authCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = getIntent().getIntExtra("_wxapi_baseresp_errcode", 0);
        resp.errStr = getIntent().getStringExtra("_wxapi_baseresp_errstr");
        resp.code = getIntent().getStringExtra("_wxapi_sendauth_resp_token");
        resp.state = getIntent().getStringExtra("_wxapi_sendauth_resp_state");
        if (resp.errCode == 0 && resp.state != null && resp.state.equals(WeiXin.StateConstant.OTHER_STATE)) {
            authCode = resp.code;
        } else {
            EventBus.getDefault().post(new AuthEvent(resp));
        }
        finish();
    }
}
