package com.bellatro.client.android.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat's answer (errCode 0 ok, -2 cancelled, -3 failed). */
public class AuthEvent {

    public BaseResp resp;

    public AuthEvent(BaseResp resp) {
        this.resp = resp;
    }
}
