/*
 * Loads the person industry rows from a raw resource into an IndustryTree on first use and answers
 * code lookups, child lists and the 微商 test. tree() loads without a context, so RawData uses a
 * remembered or application context. If loading fails, tree() hands back an empty tree and the
 * load is retried next time. PersonIndustry2ProductIndustry reads this same tree for its product
 * code column.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.ArrayList;

import org.json.JSONArray;

/** Person industries (res/raw/person_industry: [code, parent, name, count, product code]). */
public final class UserIndustryConstant {

    /** The top-level code of 微商. */
    public static final String WEISHANG = "15";

    static IndustryTree tree;

    public static void initRawIndustry(Context context, boolean reload) {
        if (tree == null || reload) {
            JSONArray data = RawData.array(context, R.raw.person_industry);
            if (data != null) {
                tree = new IndustryTree(data);
            }
        }
    }

    static IndustryTree tree() {
        initRawIndustry(null, false);
        return tree != null ? tree : new IndustryTree(new JSONArray());
    }

    public static IndustryUniteCode getIndustryUniteCode(String iuCode) {
        IndustryTree t = tree();
        return t.code(t.rows.get(iuCode));
    }

    public static ArrayList<IndustryUniteCode> getFirstIndustryCollection() {
        return list("");
    }

    /** The industries under parentCode ("" for the top level), in file order. */
    public static ArrayList<IndustryUniteCode> list(String parentCode) {
        IndustryTree t = tree();
        ArrayList<IndustryUniteCode> list = new ArrayList<IndustryUniteCode>();
        for (JSONArray row : t.children(parentCode)) {
            list.add(t.code(row));
        }
        return list;
    }

    public static boolean isWeiShang(String personIUCode) {
        IndustryUniteCode code = getIndustryUniteCode(personIUCode);
        // True for 15 itself and for codes whose parent is 15, but not for grandchildren, such as
        // a code whose parent is 1501.
        return code != null && (WEISHANG.equals(code.iuCode) || WEISHANG.equals(code.parentIUCode));
    }
}
