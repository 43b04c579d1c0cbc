/*
 * Tests the settings screen reached from the Me tab and the feedback screen against a server whose
 * store gains an appVersion entry. Each test opens the settings screen with settings, taps a row,
 * and checks the dialog, toast or started Intent it produces. Several tests also read or change
 * server rows mid-test to flip the outcome: the latest version, a wallet with a pay password, or a
 * stopped server. Sign-out is checked both in memory and in the user state saved on the device.
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bellatro.client.android.app.mywallet.PaySettingsActivity;
import com.bellatro.client.android.service.UserImpl;
import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.quadavik.app.reg.Index2Activity;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The settings screen (Me → 设置), its rows, and the feedback screen. */
public class SettingsTest extends SettingsTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        store.put("appVersion", new JSONObject().put("latestVersion", "2.5").put("updateDetail", "修复若干问题")
                .put("downloadUrl", "http://127.0.0.1/app_2.5.apk"));
    }

    /** Me (main tab 5) → 设置. */

    @Test
    public void settingsTabShowsVersionAndOpensRows() throws Exception {
        TabView5Activity tab = settings();
        assertEquals("设置", text(tab, R.id.nav_title));
        assertEquals("版本 1.0", text(tab, R.id.text_version));
        tab.findViewById(R.id.user_info_setting).performClick();
        // Each row only starts its screen, and started reads the Intent without opening it.
        assertEquals(MePersonalInformationEditActivity.class.getName(), started(tab).getComponent().getClassName());
        tab.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(tab).getComponent().getClassName());
        tab.findViewById(R.id.private_setting).performClick();
        assertEquals(PrivacySettingActivity.class.getName(), started(tab).getComponent().getClassName());
    }

    @Test
    public void checkUpdateOffersTheNewerVersionFromTheServer() throws Exception {
        TabView5Activity tab = settings();
        tab.findViewById(R.id.check_update).performClick();
        idle();
        // The update dialog shows the server's updateDetail text.
        assertEquals("修复若干问题", dialogMessage());
        tapDialog(OK);
        // OK starts an Intent whose data is the server's downloadUrl.
        assertEquals("http://127.0.0.1/app_2.5.apk", started(tab).getDataString());

        // A latest version equal to the app's 1.0 counts as no update.
        server.store.getJSONObject("appVersion").put("latestVersion", "1.0");
        tab.findViewById(R.id.check_update).performClick();
        idle();
        assertEquals("当前已是最新版本", toast());
    }

    @Test
    public void logoutSignsOutAndOpensSignIn() throws Exception {
        TabView5Activity tab = settings();
        tab.findViewById(R.id.logout).performClick();
        assertEquals("确定退出登录吗？", dialogMessage());
        tapDialog(OK);
        assertEquals(Index2Activity.class.getName(), started(tab).getComponent().getClassName());
        assertFalse(service.getCurrentUser().isLogin());
        // Signing out also clears the static MainActivity reference.
        assertNull(MainActivity.instance);
        // A fresh UserImpl loaded from saved state shows the sign-out was stored, with snid
        // emptied as well.
        UserImpl saved = new UserImpl(RuntimeEnvironment.getApplication());
        saved.loadUser();
        assertFalse(saved.isLogin);
        assertEquals("", saved.snid);
    }

    @Test
    public void paySettingsAskForAPasswordFirst() throws Exception {
        TabView5Activity tab = settings();
        // Without a wallet row the user has no pay password, so the tap leads to password setup
        // flagged as coming from pay settings.
        tab.findViewById(R.id.pay_settings).performClick();
        idle();
        Intent next = started(tab);
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_first_setting_password_click_pay_setting", false));

        // A wallet with a pay password for user 10001 makes the same row open pay settings and
        // sets hasPassword.
        server.put("wallets", new JSONObject().put("uid", 10001).put("payPassword", "123456"));
        tab.findViewById(R.id.pay_settings).performClick();
        idle();
        assertEquals(PaySettingsActivity.class.getName(), started(tab).getComponent().getClassName());
        assertTrue(service.getCurrentUser().hasPassword);
    }

    @Test
    public void customerServiceDialsTheServiceNumber() throws Exception {
        TabView5Activity tab = settings();
        tab.findViewById(R.id.customer_service_phone_layout).performClick();
        assertTrue(dialogMessage().startsWith("呼叫400-555-0100"));
        tapDialog(OK);
        Intent dial = started(tab);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Intent carries the service number with its dashes removed, as a tel URI.
        assertEquals("tel:4005550100", dial.getDataString());
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        FeedbackActivity screen = open(FeedbackActivity.class, new Intent());
        EditText input = (EditText) screen.findViewById(R.id.feedback_content);
        // The surrounding spaces are trimmed before the text is stored, and the input is cleared
        // after sending.
        input.setText("  希望增加夜间模式 ");
        screen.findViewById(R.id.nav_right_text).performClick();
        assertEquals("确定发送这条意见吗？", dialogMessage());
        tapDialog(OK);
        assertEquals("感谢您的反馈，已发送", toast());
        assertEquals("", input.getText().toString());
        // With a null filter, select answers every feedback row, and this test adds only one.
        JSONObject stored = server.select("feedbacks", null).get(0);
        assertEquals("希望增加夜间模式", stored.getString("content"));
        assertEquals(10001, stored.getLong("uid"));
    }

    @Test
    public void errorPaths() throws Exception {
        FeedbackActivity screen = open(FeedbackActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("   ");
        screen.findViewById(R.id.nav_right_text).performClick();
        assertEquals("反馈内容不能为空", toast());
        assertTrue(server.select("feedbacks", null).isEmpty());

        ((EditText) screen.findViewById(R.id.feedback_content)).setText("网络断开时");
        // Stopping the server makes the send fail, so a network error toast appears and the typed
        // text is kept.
        server.stop();
        screen.findViewById(R.id.nav_right_text).performClick();
        tapDialog(OK);
        assertEquals("网络连接失败，请检查网络", toast());
        assertEquals("网络断开时", text(screen, R.id.feedback_content));
    }
}
