/*
 * Loads the shared app config and keeps its identities list in a static field that callers read
 * after initRawIdentity has run.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import java.util.ArrayList;

/** The identity types a user can take (res/raw/app_config "identities"). */
public final class UserIdentityConstant {

    public static ArrayList<String> identities = new ArrayList<String>();

    public static void initRawIdentity(Context context, boolean reload) {
        MultiAppConfigInfo.initRawIndustry(context, reload);
        identities = MultiAppConfigInfo.strings("identities");
    }
}
