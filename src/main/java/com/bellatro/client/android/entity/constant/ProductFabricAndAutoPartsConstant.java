package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parameter sets per industry (res/raw/fabric_autoparts: {code: [[name, key, valueType, placeHolder]]}). */
public final class ProductFabricAndAutoPartsConstant {

    static JSONObject data;

    public static void initRawIndustry(Context context, boolean reload) {
        if (data == null || reload) {
            JSONObject o = RawData.object(context, R.raw.fabric_autoparts);
            if (o != null) {
                data = o;
            }
        }
    }

    /** The set of the code (the first of a comma-separated list) or of its nearest parent code (codes grow by two digits); null when none. */
    public static FabricAndAutoPartsCode getFabricAndAutoPartsCode(String industryCode) {
        initRawIndustry(null, false);
        for (String c = industryCode == null ? "" : industryCode.split(",")[0].trim(); data != null && c.length() > 0;
                c = c.substring(0, Math.max(0, c.length() - 2))) {
            JSONArray params = data.optJSONArray(c);
            if (params != null) {
                FabricAndAutoPartsCode code = new FabricAndAutoPartsCode();
                code.industryCode = c;
                for (int i = 0; i < params.length(); i++) {
                    JSONArray p = params.optJSONArray(i);
                    FabricAndAutoPartsCode.FabricAndAutoParts part = new FabricAndAutoPartsCode.FabricAndAutoParts();
                    part.paramName = p.optString(0);
                    part.paramValue = p.optString(1);
                    part.valueType = p.optString(2);
                    part.placeHolder = p.optString(3);
                    code.fabricAutoparts.add(part);
                }
                return code;
            }
        }
        return null;
    }
}
