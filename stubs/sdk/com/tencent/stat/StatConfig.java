// Stand-in for the Tencent MTA statistics SDK: its settings.
package com.tencent.stat;

public class StatConfig {

    static String appKey;
    static String installChannel;
    static boolean debugEnable;
    static boolean enableStatService = true;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setEnableStatService(boolean enable) {
        enableStatService = enable;
    }
}
