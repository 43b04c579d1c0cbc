// Stand-in for the Alipay SDK: nothing is paid. pay() answers "user cancelled" (resultStatus
// 6001) unless a test has set the answer with setResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String result;
    /** The order text of the last pay call. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Sets the answer of the following pay calls; null goes back to "user cancelled". */
    public static void setResult(String rawResult) {
        result = rawResult;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String answer = result;
        return answer != null ? answer : CANCELLED;
    }
}
