/*
 * Null-safe checks for emptiness and equality of strings and other values, plus number text
 * through NumberUtils.
 */
package com.bellatro.android.util;

import java.util.Collection;

import org.json.JSONArray;

public final class StringUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True only when every argument is empty. */
    public static boolean isEmpty(CharSequence... all) {
        // Returns false at the first non-empty argument; with no arguments it returns true.
        for (CharSequence s : all) {
            if (!isEmpty(s)) return false;
        }
        return true;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Non-null, and for text, JSON arrays and collections also non-empty. */
    public static boolean isNotEmpty(Object o) {
        if (o instanceof CharSequence) return ((CharSequence) o).length() > 0;
        // JSONArray is not a Collection, so it needs its own check; other objects, an empty Map
        // included, count as non-empty.
        if (o instanceof JSONArray) return ((JSONArray) o).length() > 0;
        if (o instanceof Collection) return !((Collection<?>) o).isEmpty();
        return o != null;
    }

    public static String getString(Object o, String def) {
        return o == null ? def : o.toString();
    }

    public static boolean isEquals(String a, String b) {
        // Two nulls are equal, and a null is never equal to a non-null.
        return a == null ? b == null : a.equals(b);
    }

    /** Whole numbers lose their ".0". */
    public static String doubleTrans(double d) {
        // Delegates to NumberUtils.toString, so NaN and infinities keep Double's text.
        return NumberUtils.toString(d);
    }
}
