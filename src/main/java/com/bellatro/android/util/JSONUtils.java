/*
 * Reads typed values out of org.json objects without exceptions. Each getter goes through get(),
 * which treats JSON null like a missing key, and then checks or coerces the type. The parsers and
 * the collection helper build fresh objects and fall back to empty ones.
 */
package com.bellatro.android.util;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/** Null-safe readers: a null object, a missing key, JSON null or a value of the wrong kind give the default. */
public final class JSONUtils {

    public static final JSONObject EMPTY_JSONOBJECT = new JSONObject();
    public static final JSONArray EMPTY_JSONARRAY = new JSONArray();

    private JSONUtils() {
    }

    private static Object get(JSONObject o, String key) {
        if (o == null || key == null) return null;
        Object v = o.opt(key);
        // Mapping JSONObject.NULL to null makes an explicit null count as missing, so callers get
        // their default.
        return v == JSONObject.NULL ? null : v;
    }

    public static JSONObject getJSONObject(JSONObject o, String key, JSONObject def) {
        Object v = get(o, key);
        return v instanceof JSONObject ? (JSONObject) v : def;
    }

    public static JSONArray getJSONArray(JSONObject o, String key, JSONArray def) {
        Object v = get(o, key);
        return v instanceof JSONArray ? (JSONArray) v : def;
    }

    public static String getString(JSONObject o, String key, String def) {
        Object v = get(o, key);
        // Any non-null value is turned into text: 5 gives "5", and a nested object gives its JSON
        // text.
        return v == null ? def : v.toString();
    }

    public static int getInt(JSONObject o, String key, int def) {
        // A present value is handed to optInt, which also coerces numeric text: "12" gives 12, and
        // "abc" gives def.
        return get(o, key) == null ? def : o.optInt(key, def);
    }

    public static long getLong(JSONObject o, String key, long def) {
        return get(o, key) == null ? def : o.optLong(key, def);
    }

    public static double getDouble(JSONObject o, String key, double def) {
        return get(o, key) == null ? def : o.optDouble(key, def);
    }

    public static float getFloat(JSONObject o, String key, float def) {
        // Read as a double and then narrowed, so large or precise values lose precision.
        return (float) getDouble(o, key, def);
    }

    public static boolean isEmpty(JSONObject o) {
        return o == null || o.length() == 0;
    }

    public static boolean isEmpty(JSONArray a) {
        return a == null || a.length() == 0;
    }

    public static boolean isNotEmpty(JSONObject o) {
        return !isEmpty(o);
    }

    public static boolean isNotEmpty(JSONArray a) {
        return !isEmpty(a);
    }

    /** An empty object for null, blank or invalid text. */
    public static JSONObject newJSONObject(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** An empty array for null, blank or invalid text. */
    public static JSONArray newJSONArray(String s) {
        try {
            return new JSONArray(s);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONArray newJSONArray(Collection<?> c) {
        JSONArray a = new JSONArray();
        if (c != null) {
            // Elements are appended in the collection's iteration order, and a null collection
            // gives an empty array.
            for (Object o : c) a.put(o);
        }
        return a;
    }
}
