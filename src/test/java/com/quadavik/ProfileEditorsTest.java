package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** PPL-23..27: the profile field editors return what was typed (no server). */
public class ProfileEditorsTest extends SettingsTestCase {

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Intent save(Activity a) {
        a.findViewById(R.id.nav_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void addressEditorReturnsAllThreeFields() throws Exception {
        ProfileAddOrEditAddressActivity a = open(ProfileAddOrEditAddressActivity.class, new Intent()
                .putExtra("extra_country", "中国").putExtra("extra_city", "杭州").putExtra("extra_address", "文一路1号"));
        assertEquals("编辑地址", text(a, R.id.nav_title));
        assertEquals("杭州", text(a, R.id.input_city));
        type(a, R.id.input_address, "文二路2号");
        Intent r = save(a);
        assertEquals("中国", r.getStringExtra("result_country"));
        assertEquals("杭州", r.getStringExtra("result_city"));
        assertEquals("文二路2号", r.getStringExtra("result_address"));
        assertEquals("添加地址", text(open(ProfileAddOrEditAddressActivity.class, new Intent()), R.id.nav_title));
    }

    @Test
    public void emailEditorEchoesTheEmailType() throws Exception {
        ProfileAddOrEditEmailActivity a = open(ProfileAddOrEditEmailActivity.class, new Intent().putExtra("extra_emailType", "email2nd"));
        assertEquals("添加邮箱", text(a, R.id.nav_title));
        type(a, R.id.input_email, " li@example.com ");
        Intent r = save(a);
        assertEquals("li@example.com", r.getStringExtra("result_email"));
        assertEquals("email2nd", r.getStringExtra("result_emailType"));
    }

    @Test
    public void homePageEditorEditsTheGivenPage() throws Exception {
        ProfileAddOrEditHomePageActivity a = open(ProfileAddOrEditHomePageActivity.class,
                new Intent().putExtra("extra_homePage", "http://a.example"));
        assertEquals("编辑主页", text(a, R.id.nav_title));
        type(a, R.id.input_homepage, "http://b.example");
        assertEquals("http://b.example", save(a).getStringExtra("result_homePage"));
    }

    @Test
    public void phoneEditorPicksTheTypeInAddMode() throws Exception {
        ProfileAddOrEditPhoneActivity a = open(ProfileAddOrEditPhoneActivity.class, new Intent().putStringArrayListExtra(
                "extra_phoneTypeList", new ArrayList<String>(Arrays.asList("homePhone", "faxPhone"))));
        assertEquals("住宅电话", text(a, R.id.select_type));
        a.findViewById(R.id.select_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("传真", text(a, R.id.select_type));
        type(a, R.id.input_phone, "0571-88880000");
        Intent r = save(a);
        assertEquals("faxPhone", r.getStringExtra("result_phoneType"));
        assertEquals("0571-88880000", r.getStringExtra("result_phone"));

        ProfileAddOrEditPhoneActivity e = open(ProfileAddOrEditPhoneActivity.class, new Intent()
                .putExtra("extra_editPhone", "13800000000").putExtra("extra_editPhoneType", "mobilePhone"));
        assertEquals("编辑电话", text(e, R.id.nav_title));
        assertFalse(e.findViewById(R.id.select_type).isClickable());
        assertEquals("mobilePhone", save(e).getStringExtra("result_phoneType"));
    }

    @Test
    public void qqEditorReturnsTheNumber() throws Exception {
        ProfileAddOrEditQQActivity a = open(ProfileAddOrEditQQActivity.class, new Intent().putExtra("extra_qq", "10001"));
        assertEquals("编辑QQ", text(a, R.id.nav_title));
        type(a, R.id.input_qq, "20002");
        assertEquals("20002", save(a).getStringExtra("result_qq"));
    }

    @Test
    public void emptyInputIsRefused() throws Exception {
        for (Class<? extends Activity> c : Arrays.asList(ProfileAddOrEditEmailActivity.class, ProfileAddOrEditHomePageActivity.class,
                ProfileAddOrEditQQActivity.class)) {
            Activity a = open(c, new Intent());
            a.findViewById(R.id.nav_right_text).performClick();
            assertEquals(c.getSimpleName(), "输入不能为空", toast());
            assertFalse(a.isFinishing());
        }
    }
}
