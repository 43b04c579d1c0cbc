package com.bellatro.client.android.service;

import android.content.Context;

import com.quadavik.R;
import com.quadavik.RMTApplication;

/** The one service object of the app (see AppService) and the app's static service settings. */
public class ServiceManager extends AppService {

    /** Server root without trailing "/": the string resource service_url unless a test set it first. */
    public static String BASE_URL;
    public static String baseUrl;
    /** This app's version (versionName), compared with the server's latest version. */
    public static String latestVersion = "1.0";

    private static ServiceManager instance;

    private ServiceManager(Context context) {
        super(context);
    }

    /**
     * The instance for this application; a new application context (as in tests) gets a new one.
     * A screen of an earlier application (a test's leftover) gets the current one.
     */
    public static synchronized ServiceManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app && (RMTApplication.instance == null || app == RMTApplication.instance)) {
            if (instance != null) instance.thread.quit();
            if (BASE_URL == null) BASE_URL = app.getString(R.string.service_url);
            if (baseUrl == null) baseUrl = BASE_URL;
            try {
                latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
            instance = new ServiceManager(app);
        }
        return instance;
    }

    /** The instance made by the first getInstance(Context). */
    public static ServiceManager getInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return instance != null && instance.getCurrentUser().isLogin();
    }

    // Flavour switches of custom builds; the main app has none of them.

    public static boolean isDdcar() {
        return false;
    }

    public static boolean isCustomWallet() {
        return false;
    }

    public static boolean isPaySettingsEnabled() {
        return false;
    }

    public static boolean isCustomAppMode() {
        return false;
    }

    public static boolean isQuantityHiddenMode() {
        return false;
    }

    public static boolean isECommerceMode() {
        return false;
    }

    public static boolean isDirectUploadMode() {
        return false;
    }

    public static boolean isNewVersion() {
        return false;
    }

    public static boolean isCustomFlavor() {
        return false;
    }

    public static boolean isStoreMode() {
        return false;
    }

    // shopping calls

    /** One purchase picture (image bytes); Result {id, url}, the same id for the same picture. */
    public void uploadPurchaseImage(byte[] image, ServiceCallback cb) {
        jo("uploadPurchaseImage", cb, "image", image);
    }

    // settings calls

    /** Result {back: 0} when oldPassword is the account's password and newPassword is now set. */
    public void changePassword(String oldPassword, String newPassword, ServiceCallback cb) {
        jo("changePassword", cb, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    /** Result {members: [user]}: the users who applied to activity activityId of an IM group. */
    public void getGroupActivityMembers(long activityId, ServiceCallback cb) {
        jo("getGroupActivityMembers", cb, "activityId", activityId);
    }
}
