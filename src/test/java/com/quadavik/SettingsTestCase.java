package com.quadavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The stand-in server seeded from seed.json plus the test's rows, user 10001 (张伟) signed in, helpers for dialogs and toasts. */
public abstract class SettingsTestCase extends ServerTestCase {

    /** Taps a button of the dialog shown last, then lets the work it starts run. */
    protected void tapDialog(int which) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEGATIVE;

    protected static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Me tab (main tab 5) → 设置: the settings screen. */
    protected TabView5Activity settings() throws Exception {
        android.app.Activity me = mainTab(5);
        org.junit.Assert.assertEquals("我", text(me, R.id.nav_title));
        return tap(me, me.findViewById(R.id.me_setting), TabView5Activity.class);
    }

    protected JSONObject me() throws Exception {
        return server.find("users", "uid", 10001);
    }
}
