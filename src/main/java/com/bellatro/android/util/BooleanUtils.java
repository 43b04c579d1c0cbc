package com.bellatro.android.util;

public final class BooleanUtils {

    private BooleanUtils() {
    }

    /** A Boolean gives its value, "true"/"false" text is parsed, anything else gives def. */
    public static boolean getBoolean(Object o, boolean def) {
        if (o instanceof Boolean) return (Boolean) o;
        if (o != null) {
            String s = o.toString().trim();
            if ("true".equalsIgnoreCase(s)) return true;
            if ("false".equalsIgnoreCase(s)) return false;
        }
        return def;
    }
}
