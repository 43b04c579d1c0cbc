/*
 * Keeps a name, mobile number and ID number in a private preferences file per signed-in user, so
 * accounts don't share them. Each getter returns an empty string when nothing was saved.
 */
package main.com.jiutong.order_lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.client.android.service.ServiceManager;

/** The signed-in user's name, mobile and ID number as given when binding the first bank card. */
public class UserIdentityStore {
    private final SharedPreferences prefs;

    private UserIdentityStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static UserIdentityStore getInstance(Context context) {
        long uid = ServiceManager.getInstance(context).getUser().uid;
        // Each call builds a new instance; uid 42 uses the file "user_identity_42", shared by all
        // instances for that user.
        return new UserIdentityStore(context.getSharedPreferences("user_identity_" + uid, Context.MODE_PRIVATE));
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public String getMobile() {
        return prefs.getString("mobile", "");
    }

    public String getIdentityNumber() {
        return prefs.getString("identityNumber", "");
    }

    public void save(String name, String mobile, String identityNumber) {
        // apply writes to disk in the background, while reads right after already see the new
        // values.
        prefs.edit().putString("name", name).putString("mobile", mobile).putString("identityNumber", identityNumber).apply();
    }
}
