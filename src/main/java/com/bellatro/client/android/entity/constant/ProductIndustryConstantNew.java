/*
 * Loads the product industry rows from a raw JSON resource into an IndustryTree on first use and
 * answers lookups by code, parent and name, plus fabric, raw-material and auto-parts tests by code
 * prefix. tree() triggers the load with no context, so RawData falls back to a context remembered
 * earlier or to the application. A failed load gives an empty tree for that call and is retried on
 * the next. Product counts are a separate JSONObject, replaced as a whole by setProductCounts and
 * summed by prefix in getProductCount.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The product industry tree (res/raw/product_industry: [code, parent, name]) with the live product counts per
 * industry that the server gives (AppService.loadBaseData fills them at the start).
 * Codes grow by two digits a level; 10 is fabric (1003 its raw materials), 11 auto parts.
 */
public final class ProductIndustryConstantNew {

    /**
     * Prefix tests: since codes grow by two digits, a code such as 100305 starts with 10 and 1003,
     * so it is both fabric and raw material.
     */
    static final String FABRIC = "10", MATERIAL = "1003", AUTO_PARTS = "11";

    static IndustryTree tree;

    public static void initRawIndustry(Context context, boolean reload) {
        // A failed read (null) keeps the previous tree rather than clearing it, even when reload
        // is set.
        if (tree == null || reload) {
            JSONArray data = RawData.array(context, R.raw.product_industry);
            if (data != null) {
                tree = new IndustryTree(data);
            }
        }
    }

    static IndustryTree tree() {
        initRawIndustry(null, false);
        // A fresh empty tree is built each time the data is missing, so callers never get null but
        // see no rows.
        return tree != null ? tree : new IndustryTree(new JSONArray());
    }

    static IndustryUniteCodeNew code(JSONArray row) {
        // Row columns 0, 1 and 2 are code, parent code and name; a null row from an unknown code
        // gives null.
        return row == null ? null : new IndustryUniteCodeNew(row.optString(0), row.optString(1), row.optString(2));
    }

    public static IndustryUniteCodeNew getIndustryUniteCode(String iuCode) {
        return code(tree().rows.get(iuCode));
    }

    public static ArrayList<IndustryUniteCodeNew> list(String parentCode) {
        ArrayList<IndustryUniteCodeNew> list = new ArrayList<IndustryUniteCodeNew>();
        for (JSONArray row : tree().children(parentCode)) {
            list.add(code(row));
        }
        return list;
    }

    /** The known industries of the codes, in their order. */
    public static ArrayList<IndustryUniteCodeNew> getIndustryUniteCodeNews(JSONArray codes) {
        ArrayList<IndustryUniteCodeNew> list = new ArrayList<IndustryUniteCodeNew>();
        // A null array yields an empty list; codes with no row are skipped, not kept as null.
        for (int i = 0; codes != null && i < codes.length(); i++) {
            IndustryUniteCodeNew code = getIndustryUniteCode(codes.optString(i));
            if (code != null) {
                list.add(code);
            }
        }
        return list;
    }

    /** Names of the known codes joined by sep. */
    public static String getCodesName(List<String> codes, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String c : codes) {
            // Trimming lets "10, 11" split on commas still match; a null entry is looked up as the
            // empty code.
            IndustryUniteCodeNew code = getIndustryUniteCode(c == null ? "" : c.trim());
            if (code != null) {
                // sep goes only between found names, so unknown codes leave no doubled separators:
                // codes [10, x, 11] give name of 10, sep, name of 11.
                sb.append(sb.length() > 0 ? sep : "").append(code.name);
            }
        }
        return sb.toString();
    }

    /** Names of comma-separated codes. */
    public static String getCodesName(String codesCsv, String sep) {
        // A null string is treated as empty, which splits into a single empty code.
        return getCodesName(Arrays.asList((codesCsv == null ? "" : codesCsv).split(",")), sep);
    }

    public static String getCodesName(JSONArray codes) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            list.add(codes.optString(i));
        }
        return getCodesName(list, "、");
    }

    public static String getCodesString(List<String> codes) {
        StringBuilder sb = new StringBuilder();
        for (String c : codes) {
            sb.append(sb.length() > 0 ? "," : "").append(c);
        }
        return sb.toString();
    }

    public static String getIngredientCodesName(List<String> codes) {
        return getCodesName(codes, ",");
    }

    public static boolean isFabricIndustry(String iuCode) {
        return iuCode != null && iuCode.startsWith(FABRIC);
    }

    public static boolean isMaterialIndustry(String iuCode) {
        return iuCode != null && iuCode.startsWith(MATERIAL);
    }

    public static boolean isAutoPartsIndustry(String iuCode) {
        return iuCode != null && iuCode.startsWith(AUTO_PARTS);
    }

    /** Product counts by product industry code, as the server counts them. */
    static JSONObject productCounts = new JSONObject();

    public static void setProductCounts(JSONObject counts) {
        productCounts = counts == null ? new JSONObject() : counts;
    }

    /** Products of the industry and of the industries under it. */
    public static int getProductCount(String iuCode) {
        int count = 0;
        // The null check sits in the loop condition, so a null code counts nothing. Matching is by
        // prefix: with counts {1001: 3, 100102: 2, 11: 5}, getProductCount("1001") gives 3 + 2 =
        // 5.
        for (Iterator<String> codes = productCounts.keys(); iuCode != null && codes.hasNext();) {
            String code = codes.next();
            if (code.startsWith(iuCode)) {
                count += productCounts.optInt(code);
            }
        }
        return count;
    }

    /** The code of an industry name; "" when none. */
    public static String getProductIUCode(String name) {
        for (JSONArray row : tree().rows.values()) {
            // Exact name match; with duplicate names, whichever row the map yields first wins.
            if (row.optString(2).equals(name)) {
                return row.optString(0);
            }
        }
        return "";
    }

    /** The child codes of the given codes. */
    public static ArrayList<String> getProductSecondLevelIndustryCode(ArrayList<String> codes) {
        ArrayList<String> list = new ArrayList<String>();
        for (String c : codes) {
            // The children of each code are appended in turn, so the result follows the order of
            // the input codes.
            for (JSONArray row : tree().children(c)) {
                list.add(row.optString(0));
            }
        }
        return list;
    }

    public static ArrayList<String> getProductIndustryCodeNames(ArrayList<String> codes) {
        ArrayList<String> list = new ArrayList<String>();
        for (String c : codes) {
            // Unknown codes are dropped, so the result can be shorter than codes and no longer
            // lines up with it by index.
            IndustryUniteCodeNew code = getIndustryUniteCode(c);
            if (code != null) {
                list.add(code.name);
            }
        }
        return list;
    }
}
