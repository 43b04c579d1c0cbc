package com.bellatro.client.android.jmessage.chat.constant;

import android.content.Context;

import com.bellatro.android.util.IOUtils;
import com.quadavik.R;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * The chat settings of this build (res/raw/app_config "chat", defaults without it): where the IM
 * calls' string replies sit (top-level "data" and/or "Result.data") and the orange theme.
 */
public final class ChatConfigConstant {

    public static boolean plainData = true, resultData, orangeTheme;

    public static void initRawData(Context context, boolean reload) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.app_config);
            JSONObject o = new JSONObject(new String(IOUtils.toByteArray(in), "UTF-8")).optJSONObject("chat");
            in.close();
            if (o != null) {
                plainData = o.optBoolean("plainData", true);
                resultData = o.optBoolean("resultData");
                orangeTheme = o.optBoolean("orangeTheme");
            }
        } catch (Exception e) {
            // the defaults stay
        }
    }
}
