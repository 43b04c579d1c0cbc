// Stand-in for the WeChat open SDK: makes the IWXAPI handle. WeChat counts as not installed unless
// a test sets `installed`; every request sent is recorded, and it only goes out when installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    public static class Api implements IWXAPI {
        public final String appId;
        public boolean installed;
        public final List<BaseReq> requests = new ArrayList<BaseReq>();

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            requests.add(req);
            return installed;
        }
    }
}
