/*
 * Opens each profile field editor from the 个人资料 row whose label matches and checks its title and
 * any prefilled value. It types a value, saves, and inspects the result intent. saved() passes
 * that result back to the personal information screen, and the tests then check the field on ME's
 * server row. Setting a current-user field before opening selects edit mode, and leaving it unset
 * selects add mode. A final test checks that three editors refuse empty input.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.client.android.service.User;
import com.quadavik.app.me.MePersonalInformationEditActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile field editors, opened from settings → 个人资料, return what was typed, which is saved on the server. */
public class ProfileEditorsTest extends SettingsTestCase {

    /**
     * Set by editor(); saved() delivers the result to it, so saved() works only after editor() has
     * run.
     */
    private MePersonalInformationEditActivity info;

    /** Me → 设置 → 个人资料 → the row labelled label: the editor it opens. */
    private <T extends Activity> T editor(String label, Class<T> screen) throws Exception {
        TabView5Activity settings = settings();
        info = tap(settings, settings.findViewById(R.id.user_info_setting), MePersonalInformationEditActivity.class);
        ViewGroup rows = (ViewGroup) info.findViewById(R.id.info_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are labelled with the field name followed by a full-width colon, so "邮箱" does
            // not match a row labelled "邮箱2：".
            if (((TextView) rows.getChildAt(i)).getText().toString().startsWith(label + "：")) {
                return tap(info, rows.getChildAt(i), screen);
            }
        }
        // Fails the test with the label when no row matches it.
        throw new AssertionError(label);
    }

    /** Hands the editor's result back to the personal information screen, which saves it. */
    private void saved(Activity editor, Intent result) throws Exception {
        // The editor's own intent is the one info started it with, so info matches the result to
        // that request.
        shadowOf(info).receiveResult(editor.getIntent(), Activity.RESULT_OK, result);
        idle();
    }

    private User user() {
        return service.getCurrentUser();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Intent save(Activity a) {
        // Tapping the nav bar's right text is the save action; the editor must then finish with
        // RESULT_OK.
        a.findViewById(R.id.nav_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void addressEditorReturnsAllThreeFields() throws Exception {
        // A value already present on the current user opens the editor in edit mode (编辑地址).
        user().companyAddress = "文一路1号";
        ProfileAddOrEditAddressActivity a = editor("公司地址", ProfileAddOrEditAddressActivity.class);
        assertEquals("编辑地址", text(a, R.id.nav_title));
        assertEquals("杭州", text(a, R.id.input_city));
        type(a, R.id.input_address, "文二路2号");
        Intent r = save(a);
        assertEquals("中国", r.getStringExtra("result_country"));
        assertEquals("杭州", r.getStringExtra("result_city"));
        assertEquals("文二路2号", r.getStringExtra("result_address"));
        saved(a, r);
        assertEquals("文二路2号", me().getString("companyAddress"));
        // With no address passed in, the editor opens in add mode (添加地址).
        assertEquals("添加地址", text(open(ProfileAddOrEditAddressActivity.class, new Intent()), R.id.nav_title));
    }

    @Test
    public void emailEditorEchoesTheEmailType() throws Exception {
        ProfileAddOrEditEmailActivity a = editor("邮箱2", ProfileAddOrEditEmailActivity.class);
        assertEquals("添加邮箱", text(a, R.id.nav_title));
        // The surrounding spaces are trimmed from the value returned below.
        type(a, R.id.input_email, " li@example.com ");
        Intent r = save(a);
        assertEquals("li@example.com", r.getStringExtra("result_email"));
        assertEquals("email2nd", r.getStringExtra("result_emailType"));
        saved(a, r);
        assertEquals("li@example.com", me().getString("email2nd"));
        // Saving the second email leaves the primary emailAddress unchanged.
        assertEquals("zhangwei@example.com", me().getString("emailAddress"));
    }

    @Test
    public void homePageEditorEditsTheGivenPage() throws Exception {
        user().homePage = "http://a.example";
        ProfileAddOrEditHomePageActivity a = editor("主页", ProfileAddOrEditHomePageActivity.class);
        assertEquals("编辑主页", text(a, R.id.nav_title));
        type(a, R.id.input_homepage, "http://b.example");
        Intent r = save(a);
        assertEquals("http://b.example", r.getStringExtra("result_homePage"));
        saved(a, r);
        assertEquals("http://b.example", me().getString("homePage"));
    }

    @Test
    public void phoneEditorPicksTheTypeInAddMode() throws Exception {
        // Only officePhone has a value, so the 住宅电话 row opens in add mode, where the type can be
        // picked.
        user().officePhone = "0571-88881111";
        ProfileAddOrEditPhoneActivity a = editor("住宅电话", ProfileAddOrEditPhoneActivity.class);
        assertEquals("住宅电话", text(a, R.id.select_type));
        a.findViewById(R.id.select_type).performClick();
        // Dialog item 1 is 传真, which is returned as the faxPhone type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("传真", text(a, R.id.select_type));
        type(a, R.id.input_phone, "0571-88880000");
        Intent r = save(a);
        assertEquals("faxPhone", r.getStringExtra("result_phoneType"));
        assertEquals("0571-88880000", r.getStringExtra("result_phone"));
        saved(a, r);
        assertEquals("0571-88880000", me().getString("faxPhone"));
        // The home phone row that was opened stays empty, because the number was saved under the
        // picked type.
        assertEquals("", me().getString("homePhone"));

        // The filled 办公电话 row opens in edit mode with the type fixed, and saving without typing
        // still returns officePhone.
        ProfileAddOrEditPhoneActivity e = editor("办公电话", ProfileAddOrEditPhoneActivity.class);
        assertEquals("编辑电话", text(e, R.id.nav_title));
        assertFalse(e.findViewById(R.id.select_type).isClickable());
        assertEquals("officePhone", save(e).getStringExtra("result_phoneType"));
    }

    @Test
    public void qqEditorReturnsTheNumber() throws Exception {
        user().imQq = "10001";
        ProfileAddOrEditQQActivity a = editor("QQ", ProfileAddOrEditQQActivity.class);
        assertEquals("编辑QQ", text(a, R.id.nav_title));
        type(a, R.id.input_qq, "20002");
        Intent r = save(a);
        assertEquals("20002", r.getStringExtra("result_qq"));
        saved(a, r);
        assertEquals("20002", me().getString("imQq"));
    }

    @Test
    public void emptyInputIsRefused() throws Exception {
        // Each editor opened with an empty intent must show the toast and stay open when saved
        // with nothing typed.
        for (Class<? extends Activity> c : Arrays.asList(ProfileAddOrEditEmailActivity.class, ProfileAddOrEditHomePageActivity.class,
                ProfileAddOrEditQQActivity.class)) {
            Activity a = open(c, new Intent());
            a.findViewById(R.id.nav_right_text).performClick();
            assertEquals(c.getSimpleName(), "输入不能为空", toast());
            assertFalse(a.isFinishing());
        }
    }
}
