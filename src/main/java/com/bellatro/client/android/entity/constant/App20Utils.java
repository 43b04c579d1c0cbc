package com.bellatro.client.android.entity.constant;

/** Which app this build is: 0 the main app, above 0 a custom (multi-app) build. */
public final class App20Utils {

    public static int getCurrentAppId() {
        MultiAppConfigInfo.config();
        return MultiAppConfigInfo.appId;
    }
}
