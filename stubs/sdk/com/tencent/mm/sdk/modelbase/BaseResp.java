// Stand-in for the WeChat open SDK: the base of WeChat's answers (errCode 0 ok, -2 cancelled,
// -3 failed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
