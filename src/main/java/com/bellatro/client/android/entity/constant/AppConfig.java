/*
 * Reloads the shared app config when asked, then copies the withdrawal fee rate and its tip from
 * it; keys missing from the config keep the current values.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import org.json.JSONObject;

/** Wallet settings of res/raw/app_config: withdrawal fee rate and its tip. */
public final class AppConfig {

    /**
     * Kept when the config has no withdrawFee; as a fraction, 0.001 of 1000 is 1.
     */
    public static double withdrawFee = 0.001;
    public static String withdrawFeeTip = "";

    public static void initAppConfig(Context context, boolean reload) {
        MultiAppConfigInfo.initRawIndustry(context, reload);
        JSONObject o = MultiAppConfigInfo.config();
        withdrawFee = o.optDouble("withdrawFee", withdrawFee);
        withdrawFeeTip = o.optString("withdrawFeeTip", withdrawFeeTip);
    }
}
