package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The build's app settings (res/raw/app_config). */
public final class MultiAppConfigInfo {

    static JSONObject config;
    static int appId;
    public static boolean WXPayEnable;
    /** Icon URL of a custom app. */
    public static String appIcon = "";

    public static void initRawIndustry(Context context, boolean reload) {
        if (config == null || reload) {
            JSONObject o = RawData.object(context, R.raw.app_config);
            if (o != null) {
                config = o;
                appId = o.optInt("appId");
                WXPayEnable = o.optBoolean("WXPayEnable");
                appIcon = o.optString("appIcon");
            }
        }
    }

    static JSONObject config() {
        initRawIndustry(null, false);
        return config != null ? config : new JSONObject();
    }

    static ArrayList<String> strings(String key) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray a = config().optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optString(i));
        }
        return list;
    }

    /** The person industries of a custom app. */
    public static ArrayList<IndustryUniteCode> getPersonIUCodes() {
        ArrayList<IndustryUniteCode> list = new ArrayList<IndustryUniteCode>();
        for (String c : strings("personIUCodes")) {
            IndustryUniteCode code = UserIndustryConstant.getIndustryUniteCode(c);
            if (code != null) {
                list.add(code);
            }
        }
        return list;
    }

    /** The product industries shown as shopping tabs. */
    public static ArrayList<String> getProductIUCodeArray() {
        return strings("productIUCodes");
    }

    /** Tab titles; may be shorter than the codes (then the industry names are used). */
    public static ArrayList<String> getProductIUCodeNameArray() {
        return strings("productIUCodeNames");
    }
}
