package com.bellatro.client.android.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat's answer (errCode 0 ok, -2 cancelled, -3 failed). */
public class PayResultEvent {

    public BaseResp resp;

    public PayResultEvent(BaseResp resp) {
        this.resp = resp;
    }
}
