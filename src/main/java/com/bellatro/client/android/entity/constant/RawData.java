/*
 * Reads a raw resource as UTF-8 text and parses it as a JSON array or object, turning any failure
 * into null. The first non-null context given is kept as its application context, so later lazy
 * loads called without a context still reach resources; RMTApplication.instance is the last
 * resort.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.RMTApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the base data shipped in res/raw; lazy loads use the first context given, else the application. */
final class RawData {

    static Context context;

    static String read(Context ctx, int resId) {
        if (ctx != null && context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        // Context order is the caller's, then the remembered one, then the application; none at
        // all gives null.
        Context c = ctx != null ? ctx : context != null ? context : RMTApplication.instance;
        if (c == null) {
            return null;
        }
        try {
            InputStream in = c.getResources().openRawResource(resId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, so the loop stops once no positive count comes
                // back.
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static JSONArray array(Context ctx, int resId) {
        try {
            String s = read(ctx, resId);
            return s == null ? null : new JSONArray(s);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject object(Context ctx, int resId) {
        try {
            String s = read(ctx, resId);
            return s == null ? null : new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }
}
