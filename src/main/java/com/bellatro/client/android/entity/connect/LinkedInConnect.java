package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import org.json.JSONObject;

/**
 * LinkedIn sign-in: the authorisation page redirects to OAUTH_CALLBACK_URL with a code, which the
 * app's server exchanges for a token ("access_token", "expires_in" in s) and a profile ("id").
 * Tokens are kept per user.
 */
public final class LinkedInConnect {

    public static class Constants {
        public static String OAUTH_CALLBACK_URL = "http://127.0.0.1/linkedin/callback";
    }

    private static LinkedInConnect instance;
    public String mAccessToken;
    /** When the token expires (ms since the epoch). */
    public long mExpiresAt;

    public static synchronized LinkedInConnect getInstance() {
        if (instance == null) {
            instance = new LinkedInConnect();
        }
        return instance;
    }

    public static String getLinkedInLoginUrl() {
        return ServiceManager.BASE_URL + "/linkedin/authorize?redirect_uri=" + Uri.encode(Constants.OAUTH_CALLBACK_URL);
    }

    public static String getLinkedInTokenUrl(String code) {
        return ServiceManager.BASE_URL + "/api/linkedInToken?code=" + Uri.encode(code);
    }

    public void setExpiresIn(long expiresIn) {
        mExpiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    public void doGetLinkedInToken(Activity activity, String tokenUrl, ServiceCallback<JSONObject> cb) {
        ServiceManager.getInstance(activity).call("linkedInToken", false, null, cb, "code",
                Uri.parse(tokenUrl).getQueryParameter("code"));
    }

    public void getMyProfileInfo(Activity activity, String accessToken, ServiceCallback<JSONObject> cb) {
        ServiceManager.getInstance(activity).call("linkedInProfile", false, null, cb, "accessToken", accessToken);
    }

    /** Stores the current token for the user. */
    public static void keepAccessToken(Context context, long uid) {
        LinkedInConnect c = getInstance();
        context.getSharedPreferences("linkedin" + uid, Context.MODE_PRIVATE).edit()
                .putString("token", c.mAccessToken).putLong("expiresAt", c.mExpiresAt).commit();
    }

    /** Forgets the user's token. */
    public static void clear(Context context, long uid) {
        context.getSharedPreferences("linkedin" + uid, Context.MODE_PRIVATE).edit().clear().commit();
        getInstance().mAccessToken = null;
        getInstance().mExpiresAt = 0;
    }
}
