package com.bellatro.client.android.helper;

import android.util.Log;

/** Debug output of the app, under one log tag. */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String msg) {
        Log.d("DebugLogger", String.valueOf(msg));
    }
}
