// Stand-in for JCore's JCoreInterface: the app key of this app on the IM service, which in this
// stand-in is the app's package name (set by init; null before).
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    private static volatile String appKey;

    public static void init(Context context) {
        appKey = context.getPackageName();
    }

    public static String getAppKey() {
        return appKey;
    }
}
