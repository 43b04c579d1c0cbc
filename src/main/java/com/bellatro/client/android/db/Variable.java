/*
 * Reads and writes string settings in the private SharedPreferences file "variable". setValue uses
 * commit, so the value is written before it returns.
 */
package com.bellatro.client.android.db;

import android.content.Context;

import com.quadavik.RMTApplication;

/** Persistent app-wide key/value settings. */
public final class Variable {

    public static String getValue(String key, String def) {
        return RMTApplication.instance.getSharedPreferences("variable", Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setValue(String key, String value) {
        RMTApplication.instance.getSharedPreferences("variable", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
