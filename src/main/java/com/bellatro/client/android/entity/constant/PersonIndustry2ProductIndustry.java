package com.bellatro.client.android.entity.constant;

import android.content.Context;

import org.json.JSONArray;

/** Person industry to product industry, the fifth column of res/raw/person_industry. */
public final class PersonIndustry2ProductIndustry {

    public static void initIndustryMap(Context context, boolean reload) {
        UserIndustryConstant.initRawIndustry(context, reload);
    }

    /** The product code of a person code, or of its parent; "" when none. */
    public static String person2Product(String personIUCode) {
        IndustryTree t = UserIndustryConstant.tree();
        JSONArray row = t.rows.get(personIUCode);
        String code = row == null ? "" : row.optString(4);
        if (code.length() == 0 && row != null && t.rows.get(row.optString(1)) != null) {
            code = t.rows.get(row.optString(1)).optString(4);
        }
        return code;
    }

    /** The first person code mapped to this product code; "" when none. */
    public static String product2Person(String productIUCode) {
        for (JSONArray row : UserIndustryConstant.tree().rows.values()) {
            if (row.optString(4).equals(productIUCode) && productIUCode.length() > 0) {
                return row.optString(0);
            }
        }
        return "";
    }
}
