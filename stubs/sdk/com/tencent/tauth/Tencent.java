// Stand-in for the Tencent QQ open SDK entry point: shares are recorded; there is no QQ app on
// the device, so a share with a listener ends in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    public final String appId;
    /** The bundles of every shareToQQ call, in order. */
    public final List<Bundle> shares = new ArrayList<Bundle>();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }
}
