/*
 * Wraps the product industry tree that ProductIndustryConstantNew loads, turning its rows into
 * IndustryUniteCode objects that carry the number of products counted under each code. Every
 * lookup goes through tree(), so the raw file loads on first use. Each row then passes through
 * code(), which stamps the count from the server figures set by setProductCounts; counts stay 0
 * until those figures arrive.
 */
package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

/** The product industry tree as IndustryUniteCode (res/raw/product_industry, loaded on first use) with live product counts. */
public final class ProductIndustryConstant {

    static IndustryTree tree() {
        return ProductIndustryConstantNew.tree();
    }

    public static IndustryUniteCode[] list(String parentCode) {
        return getIndustryCollection(parentCode).toArray(new IndustryUniteCode[0]);
    }

    public static Collection<IndustryUniteCode> getIndustryCollection(String parentCode) {
        IndustryTree t = tree();
        ArrayList<IndustryUniteCode> list = new ArrayList<IndustryUniteCode>();
        for (JSONArray row : t.children(parentCode)) {
            list.add(code(t, row));
        }
        return list;
    }

    public static IndustryUniteCode[] getFirstIndustryCollection() {
        return list("");
    }

    public static IndustryUniteCode getIndustryUniteCode(String iuCode) {
        IndustryTree t = tree();
        return code(t, t.rows.get(iuCode));
    }

    /** The row's industry with its product count (ProductIndustryConstantNew.getProductCount). */
    static IndustryUniteCode code(IndustryTree t, JSONArray row) {
        IndustryUniteCode code = t.code(row);
        if (code != null) {
            // getProductCount sums by code prefix, so a parent's count includes all its children's
            // products.
            code.industryRelatedCount = ProductIndustryConstantNew.getProductCount(code.iuCode);
        }
        return code;
    }
}
