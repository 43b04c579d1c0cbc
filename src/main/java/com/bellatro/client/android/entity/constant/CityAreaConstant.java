/*
 * Loads the region table from a raw JSON resource into a map keyed by area id, in file order, and
 * answers queries over it: an area's children, the top level (parent 0), their names and display
 * texts. Queries go through areas(), which loads on first use and yields an empty map when nothing
 * is loaded, so they return empty results.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/** Provinces, cities and districts (res/raw/city_area: [areaID, parentAreaID (0 at the top), name]). */
public final class CityAreaConstant {

    public static class CityArea {
        public int areaID, parentAreaID;
        public String areaName;

        CityArea(int areaID, int parentAreaID, String areaName) {
            this.areaID = areaID;
            this.parentAreaID = parentAreaID;
            this.areaName = areaName;
        }
    }

    static LinkedHashMap<Integer, CityArea> areas;

    public static void initRawCityArea(Context context, boolean reload) {
        // Reloads only on first use or when asked; if the resource yields nothing, the previous
        // map stays.
        if (areas == null || reload) {
            JSONArray data = RawData.array(context, R.raw.city_area);
            if (data != null) {
                LinkedHashMap<Integer, CityArea> map = new LinkedHashMap<Integer, CityArea>();
                for (int i = 0; i < data.length(); i++) {
                    JSONArray r = data.optJSONArray(i);
                    // A repeated area id keeps the last row's data at the first row's place in the
                    // order.
                    map.put(r.optInt(0), new CityArea(r.optInt(0), r.optInt(1), r.optString(2)));
                }
                // Assigned only after the loop, so the field never holds a half-filled map.
                areas = map;
            }
        }
    }

    static LinkedHashMap<Integer, CityArea> areas() {
        initRawCityArea(null, false);
        return areas != null ? areas : new LinkedHashMap<Integer, CityArea>();
    }

    public static ArrayList<CityArea> getCityAreas(int parentAreaID) {
        ArrayList<CityArea> list = new ArrayList<CityArea>();
        // Linear scan over all areas; results keep file order.
        for (CityArea a : areas().values()) {
            if (a.parentAreaID == parentAreaID) {
                list.add(a);
            }
        }
        return list;
    }

    public static ArrayList<CityArea> getFirstCityAreas() {
        return getCityAreas(0);
    }

    public static ArrayList<String> getCityAreaNames(List<CityArea> list) {
        ArrayList<String> names = new ArrayList<String>();
        for (CityArea a : list) {
            names.add(a.areaName);
        }
        return names;
    }

    /** "province city" or "province city district", one space between. */
    public static String getShowProvinceCityAreaText(CityArea province, CityArea city, CityArea district) {
        StringBuilder sb = new StringBuilder();
        for (CityArea a : new CityArea[] { province, city, district }) {
            if (a != null) {
                // Null levels are skipped; e.g. province A, no city and district C give "A C".
                sb.append(sb.length() > 0 ? " " : "").append(a.areaName);
            }
        }
        return sb.toString();
    }

    /** The names from the province down to the area, each followed by a space; "" when unknown. */
    public static String getShowProvinceCityAreaNameInfo(int areaId) {
        String text = "";
        // Walks up through parent ids until a lookup finds nothing. E.g. district D under city C
        // under province P builds "P C D " with a trailing space; an unknown id returns the empty
        // string.
        for (CityArea a = areas().get(areaId); a != null; a = areas().get(a.parentAreaID)) {
            text = a.areaName + " " + text;
        }
        return text;
    }
}
