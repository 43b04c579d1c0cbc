/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null tag or message into "null"
 * before it reaches Log.
 */
package com.bellatro.android.util;

import android.util.Log;

/** Logging only; never throws. */
public final class LogUtils {

    private static final String TAG = "bellatro";

    private LogUtils() {
    }

    public static void printStackTrace(Throwable t) {
        // Logs at warning level with the full stack trace, and ignores null.
        if (t != null) Log.w(TAG, Log.getStackTraceString(t));
    }

    public static void i(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(String.valueOf(tag), String.valueOf(msg));
    }

    public static void println(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
