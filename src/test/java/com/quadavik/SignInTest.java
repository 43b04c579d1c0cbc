/*
 * Checks sign-in on Index2Activity against the stub server's seeded users. The right password
 * opens MainActivity and fills ServiceManager's current user; a wrong one shows the server's
 * message and leaves the user signed out; empty fields are refused. signIn() fills both fields,
 * taps login, waits until the screen is finishing or a toast appears, and returns the next started
 * Intent, or null when nothing was started.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.app.reg.Index2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign-in on Index2Activity against the stand-in server's users. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    StubServer server;
    Index2Activity screen;

    @Before
    public void open() throws Exception {
        // The server runs before the screen is built, so sign-in requests made by the screen reach
        // it.
        server = Harness.startServer();
        screen = Robolectric.buildActivity(Index2Activity.class, new Intent()).setup().get();
    }

    @After
    public void close() {
        server.stop();
    }

    Intent signIn(String account, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.input_account)).setText(account);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        // Either outcome ends the wait: success finishes the screen, and a refusal shows a toast.
        Harness.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rightPasswordSignsInAndOpensMain() throws Exception {
        Intent next = signIn("13800000000", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The current user is shared through ServiceManager's singleton, so a successful sign-in
        // is read back from there.
        assertTrue(ServiceManager.getInstance().getCurrentUser().isLogin());
        assertEquals(10001, ServiceManager.getInstance().getCurrentUser().uid);
        assertEquals("张伟", ServiceManager.getInstance().getCurrentUser().chineseName);
    }

    @Test
    public void wrongPasswordRefusedWithServerMessage() throws Exception {
        // A refused sign-in starts nothing, so signIn returns null.
        assertNull(signIn("13800000000", "000000"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ServiceManager.getInstance().getCurrentUser().isLogin());
    }

    @Test
    public void emptyFieldRefused() throws Exception {
        // With an empty password the password message is shown; with an empty account the account
        // message is shown.
        assertNull(signIn("13800000000", ""));
        assertEquals(screen.getString(R.string.error_login_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(signIn("", "123456"));
        assertEquals(screen.getString(R.string.error_login_account_empty), ShadowToast.getTextOfLatestToast());
    }
}
