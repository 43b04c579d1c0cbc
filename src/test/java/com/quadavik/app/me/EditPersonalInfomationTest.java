/*
 * Opens EditPersonalInfomationActivity for one field type at a time through edit() and checks
 * toasts, results and the server record after submit(). Some types save by themselves and finish
 * with RESULT_OK; type 1 instead returns the value, which MePersonalInformationEditActivity then
 * saves. The login-account change goes through a confirm dialog, a password dialog and
 * MeEditorMyPhoneActivity started for result, and is proven by signing in again with signIn().
 */
package com.quadavik.app.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bellatro.client.android.service.ApiCallback;
import com.quadavik.R;
import com.quadavik.SettingsTestCase;
import com.quadavik.app.product.ProductTests;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** One personal-info field, saved to the server and the current user or returned to the caller. */
public class EditPersonalInfomationTest extends SettingsTestCase {

    /**
     * The info extra key is spelled extar_edit_info, and the result intent is read with the same
     * key.
     */
    private EditPersonalInfomationActivity edit(int type, String info) throws Exception {
        return open(EditPersonalInfomationActivity.class, new Intent().putExtra("extra_edit_title", "字段")
                .putExtra("extar_edit_info", info).putExtra("extra_edit_type", type));
    }

    /**
     * Runs idle() after the tap so that the server reply and its toast land before the assertions.
     */
    private void submit(EditPersonalInfomationActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.edit_basic_info)).setText(text);
        a.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    @Test
    public void homePhoneIsSavedToTheServerAndTheUser() throws Exception {
        // Type 7 saves a home phone: on success the screen toasts, returns RESULT_OK and finishes,
        // and both the server record and the current user hold the number.
        EditPersonalInfomationActivity a = edit(7, "");
        assertEquals("字段", text(a, R.id.nav_title));
        submit(a, "0571-88886666");
        assertEquals("保存成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals("0571-88886666", me().getString("homePhone"));
        assertEquals("0571-88886666", service.getCurrentUser().homePhone);
    }

    @Test
    public void nameIsReturnedAndSavedByThePersonalInformationScreen() throws Exception {
        EditPersonalInfomationActivity a = edit(1, "张伟");
        ((EditText) a.findViewById(R.id.edit_basic_info)).setText("张大伟");
        // For type 1 the nav text button does not save; it returns the type and the edited name in
        // the result intent.
        a.findViewById(R.id.nav_right_text).performClick();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(1, r.getIntExtra("extra_edit_type", 0));
        assertEquals("张大伟", r.getStringExtra("extar_edit_info"));

        MePersonalInformationEditActivity info = open(MePersonalInformationEditActivity.class, new Intent());
        ViewGroup rows = (ViewGroup) info.findViewById(R.id.info_layout);
        // The first row opens the editor for type 1 with the current name 张伟; handing back the
        // result made above makes this screen save 张大伟 to the server.
        rows.getChildAt(0).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("extra_edit_type", 0));
        assertEquals("张伟", started.getStringExtra("extar_edit_info"));
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, r);
        idle();
        assertEquals("张大伟", me().getString("chineseName"));
        assertEquals("保存成功", toast());
    }

    /** Signs in with account and the seeded password; answers the refusal's message, null when signed in. */
    private String signIn(String account) throws Exception {
        // A one-element array lets the anonymous callback record the message; the latch is
        // released only in onComplete, and the assertion fails if that does not happen within 10
        // seconds.
        final String[] refused = {null};
        final CountDownLatch done = new CountDownLatch(1);
        service.login(account, "123456", new ApiCallback<Object>() {
            @Override
            public void onError(Exception e) {
                refused[0] = e.getMessage();
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return refused[0];
    }

    @Test
    public void loginAccountIsChangedAfterThePassword() throws Exception {
        // Type 18 changes the login account: submitting asks for a confirmation, then shows a
        // password dialog whose EditText is found in its decor view.
        EditPersonalInfomationActivity a = edit(18, "13800000000");
        a.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ProductTests.find(password.getWindow().getDecorView(), EditText.class).setText("123456");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The phone editor is started for result with request code 236, and opening it with that
        // intent prefills the current account.
        assertEquals(236, started.requestCode);
        MeEditorMyPhoneActivity editor = open(MeEditorMyPhoneActivity.class, started.intent);
        assertEquals("13800000000", text(editor, R.id.input));

        // The code sent to the new number is checked before the account changes: a wrong one leaves it.
        EditText number = (EditText) editor.findViewById(R.id.input);
        // Among the input's siblings, index 2 sends a code to the typed number and index 3 is the
        // code field.
        EditText code = (EditText) ((ViewGroup) number.getParent()).getChildAt(3);
        number.setText("13712345678");
        ((ViewGroup) number.getParent()).getChildAt(2).performClick();
        idle();
        String sent = server.find("validateCodes", "phone", "13712345678").getString("code");
        // The wrong code always differs from the one sent: 000000, unless the server sent 000000,
        // in which case 111111.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        editor.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("验证失败，请重试", toast());
        // After the refused code the server account of user 10001 is still the old number, and the
        // editor stays open.
        assertEquals("13800000000", server.find("users", "uid", 10001).getString("account"));
        assertFalse(editor.isFinishing());

        code.setText(sent);
        editor.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        assertEquals("13712345678", service.getCurrentUser().account);
        // Handing RESULT_OK back to the first screen finishes it.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        // The new number signs in and the old one is refused, so the account changed on the server
        // and not only for the local user.
        assertNull(signIn("13712345678"));
        assertEquals("账号或密码错误", signIn("13800000000"));
    }

    @Test
    public void invalidInputIsRefused() throws Exception {
        // An empty name and a Latin name are refused with different toasts, and the screen stays
        // open.
        EditPersonalInfomationActivity a = edit(1, "");
        ((EditText) a.findViewById(R.id.edit_basic_info)).setText("");
        a.findViewById(R.id.nav_right_text).performClick();
        assertEquals("请输入中文名", toast());
        ((EditText) a.findViewById(R.id.edit_basic_info)).setText("Wang");
        a.findViewById(R.id.nav_right_text).performClick();
        assertEquals("中文名只能输入汉字", toast());
        assertFalse(a.isFinishing());

        // Each field type refuses its input with its own toast: a number already in the profile, a
        // malformed email, a five-digit phone and an empty QQ number.
        submit(edit(8, ""), "13800000000");
        assertEquals("该号码已在您的资料中", toast());
        submit(edit(13, ""), "not-an-email");
        assertEquals("请输入正确的邮箱", toast());
        submit(edit(16, ""), "12345");
        assertEquals("请输入正确的手机号码", toast());
        submit(edit(19, ""), "");
        assertEquals("请输入QQ号", toast());
        // None of the refused submissions wrote officePhone to the server record.
        assertFalse(me().has("officePhone"));

        // With the server stopped, type 20 shows the network toast and keeps the screen open.
        server.stop();
        EditPersonalInfomationActivity offline = edit(20, "");
        submit(offline, "zhangwei_wx");
        assertEquals("网络连接失败，请检查网络", toast());
        assertFalse(offline.isFinishing());
    }
}
