/*
 * Indexes the rows of an industry file by code, in file order. Child lookups scan every row for a
 * matching parent column, and code() turns a row into an IndustryUniteCode.
 */
package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/** Rows [code, parentCode, name, count, ...] of a bundled industry file, in file order (product rows have no count). */
final class IndustryTree {

    final LinkedHashMap<String, JSONArray> rows = new LinkedHashMap<String, JSONArray>();

    IndustryTree(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            JSONArray row = data.optJSONArray(i);
            // A repeated code keeps the last row's data at the first row's position.
            rows.put(row.optString(0), row);
        }
    }

    IndustryUniteCode code(JSONArray row) {
        return row == null ? null
                : new IndustryUniteCode(row.optString(0), row.optString(1), row.optString(2), "", row.optInt(3));
    }

    ArrayList<JSONArray> children(String parent) {
        ArrayList<JSONArray> list = new ArrayList<JSONArray>();
        for (JSONArray row : rows.values()) {
            // A null parent means the top level and matches rows whose parent code is empty.
            if (row.optString(1).equals(parent == null ? "" : parent)) {
                list.add(row);
            }
        }
        return list;
    }
}
