/*
 * Robolectric tests of the product editor. Before each test a stub server starts, the user signs
 * in and a blank editor opens. The helpers drive the editor's sub-screens. industry picks a name
 * in the chooser and confirms it. describe feeds a description result straight back. spec fills
 * the wholesale screen and returns its result only if that screen finished. picture adds one photo
 * through the gallery chooser. save clicks save and waits for any outcome. The tests then read the
 * saved product from the server and check the activities started, the toasts and the result codes.
 */
package com.quadavik.app.product;

import static com.quadavik.app.product.ProductTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quadavik.Harness;
import com.quadavik.R;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The product editor. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditActivityV2Test {

    StubServer server;
    /**
     * Replaced by edit(), so after that call every helper works on the reopened editor.
     */
    ProductEditActivityV2 editor;

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        signIn();
        editor = open(ProductEditActivityV2.class, new Intent());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the chooser from the industry button and clicks each row whose item equals the name.
     * It then confirms with the nav text and idles so the chosen industry reaches the editor.
     */
    void industry(String name) {
        editor.findViewById(R.id.button_product_industry).performClick();
        IndustryChooseNewActivity c = openNext(editor, IndustryChooseNewActivity.class);
        ListView list = (ListView) c.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        c.findViewById(R.id.nav_right_text).performClick();
        idle();
    }

    /**
     * Skips the description screen: it answers the request directly with a full set of description
     * extras. The custom attributes are 材质 = 钢, the dynamic attributes are empty and the intro
     * HTML holds one image.
     */
    void describe() {
        editor.findViewById(R.id.product_intro_layout).performClick();
        Intent desc = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(desc, Activity.RESULT_OK, new Intent().putExtra("extra_product_brand", "世达")
                .putExtra("extra_product_yieldly", "浙江 杭州").putExtra("extra_product_send_add", "浙江 杭州").putExtra("extra_product_pack", "纸箱")
                .putExtra("extra_product_dynamic_attr", "{}").putExtra("extra_product_custom_attr", "[{\"attrTitle\":\"材质\",\"attrValue\":\"钢\"}]")
                .putExtra("extra_product_intro", "<p>好用</p><img src=\"a.jpg\"/>"));
    }

    /**
     * Fills one spec: title, stock 100, unit 把, and the first price tier with volume 10.
     */
    ProductWholesaleActivity spec(String title, String price) {
        editor.findViewById(R.id.bt_add_product_spec).performClick();
        Intent start = shadowOf(editor).getNextStartedActivity();
        ProductWholesaleActivity s = open(ProductWholesaleActivity.class, start);
        ((EditText) s.findViewById(R.id.input_spec_title)).setText(title);
        ((EditText) s.findViewById(R.id.input_spec_stock)).setText("100");
        ((EditText) s.findViewById(R.id.input_spec_unit)).setText("把");
        ((EditText) s.findViewById(R.id.input_spec_price_1)).setText(price);
        ((EditText) s.findViewById(R.id.input_spec_volume_1)).setText("10");
        s.findViewById(R.id.nav_right_text).performClick();
        // The result goes back only when the wholesale screen finished. A refused spec, such as a
        // repeated title, leaves the editor unchanged, and the returned screen lets the caller
        // check that it stayed open.
        if (s.isFinishing()) shadowOf(editor).receiveResult(start, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        return s;
    }

    void picture() throws Exception {
        GridView grid = (GridView) editor.findViewById(R.id.gridview);
        int count = grid.getAdapter().getCount();
        // The last grid cell is the add cell, which sits after all the existing pictures.
        grid.performItemClick(grid.getChildAt(count - 1), count - 1, count - 1);
        // Item 1 of the picture dialog opens the gallery chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chooser.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(jpeg("photo"));
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", paths));
        // Waits until the chosen photo is cached, the grid grew by one cell and no progress is
        // showing. Together these mean the picture was fully added.
        Harness.waitFor(() -> editor.getCachedBitmap(paths.get(0)) != null && grid.getAdapter().getCount() == count + 1 && !progressShowing());
    }

    void save() throws Exception {
        // Counts the toasts beforehand, so any toast shown after the click counts as an outcome.
        int toasts = ShadowToast.shownToastCount();
        editor.findViewById(R.id.nav_right_button).performClick();
        // Save ends in one of three ways: the editor finishes, it starts the next screen, or it
        // shows a toast.
        Harness.waitFor(() -> editor.isFinishing() || shadowOf(editor).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > toasts);
    }

    ProductEditActivityV2 edit(JSONObject p) throws Exception {
        // Reopens the editor on a stored product, using the product's detail JSON and its id.
        return editor = open(ProductEditActivityV2.class, new Intent().putExtra("extra_product_json", detail(p.getInt("id")))
                .putExtra("extra_productId", p.getInt("id")));
    }

    @Test
    public void publishNewProduct() throws Exception {
        ((EditText) editor.findViewById(R.id.input_product_name)).setText("不锈钢扳手十件套装");
        // 9 is the character count of the name just typed, out of a limit of 60.
        assertEquals("9/60", text(editor, R.id.tx_product_name_length));
        industry("手动工具");
        assertEquals("手动工具", text(editor, R.id.button_product_industry));
        describe();
        assertEquals(editor.getString(R.string.text_already_full_write), text(editor, R.id.text_product_intro));
        spec("十件套", "35.5");
        // The spec summary reads title, "，¥", price, "/", unit.
        assertEquals("十件套，¥35.5/把", text(editor, R.id.text_product_spec));
        picture();
        ((EditText) editor.findViewById(R.id.input_product_postage)).setText("0");
        ((EditText) editor.findViewById(R.id.input_product_name)).setText("不锈钢扳手十件套装专业版");
        save();
        JSONObject p = server.find("products", "name", "不锈钢扳手十件套装专业版");
        // 手动工具 is saved as industry code 1201.
        assertEquals("1201", p.getString("productIUCode"));
        assertEquals(35.5, p.getDouble("price"), 0);
        assertEquals("钢", p.getJSONArray("customAttr").getJSONObject(0).getString("attrValue"));
        assertEquals(1, p.getJSONArray("picList").length());
        // Save starts two screens in order: first the potential-buyer chooser, then the red-packet
        // and bonus setting.
        Intent buyers = shadowOf(editor).getNextStartedActivity();
        assertEquals(PotentialUserListChooseActivity.class.getName(), buyers.getComponent().getClassName());
        assertEquals(p.getInt("id"), buyers.getIntExtra("extra_productId", 0));
        assertTrue(buyers.getBooleanExtra("extra_is_release_product_coming", false));
        assertEquals("不锈钢扳手十件套装专业版", buyers.getStringExtra("extra_key_word"));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ProductSettingRedPacketAndBonusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(p.getInt("id"), next.getIntExtra("extra_product_id", 0));
        assertEquals(35.5, next.getDoubleExtra("extra_product_price", 0), 0);
        // The editor waits for the buyer chooser's result before it closes.
        assertFalse(editor.isFinishing());
        // Even a cancelled buyer chooser makes the editor finish with RESULT_OK.
        shadowOf(editor).receiveResult(buyers, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Choosing the industry after the description clears the dynamic attributes; the save still sends the spec. */
    @Test
    public void publishWithEmptyDynamicAttributes() throws Exception {
        ((EditText) editor.findViewById(R.id.input_product_name)).setText("不锈钢扳手十件套装加长版");
        describe();
        // Choosing the industry after the description clears the description's dynamic attributes,
        // but the save must still go through.
        industry("手动工具");
        spec("十件套", "35.5");
        picture();
        ((EditText) editor.findViewById(R.id.input_product_postage)).setText("0");
        save();
        JSONObject p = server.find("products", "name", "不锈钢扳手十件套装加长版");
        assertEquals(35.5, p.getDouble("price"), 0);
        assertEquals("十件套", p.getJSONArray("specs").getJSONObject(0).getString("title"));
    }

    /** An edit replaces a picture and the spec; a repeated spec title is refused. */
    @Test
    public void editSavedProduct() throws Exception {
        // A stored product of the signed-in user, whose one spec shows as 标准 at ¥20.
        JSONObject p = product(server, 10001, "旧款活动扳手单把装加长", 20, 5);
        edit(p);
        assertEquals(editor.getString(R.string.text_edit_product), text(editor, R.id.nav_title));
        assertEquals("旧款活动扳手单把装加长", text(editor, R.id.input_product_name));
        assertEquals("标准，¥20/件", text(editor, R.id.text_product_spec));
        // A long click on the spec row opens a menu; item 0 removes the spec.
        editor.findViewById(R.id.ln_product_spec).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, ((LinearLayout) editor.findViewById(R.id.ln_product_spec_container)).getChildCount());
        spec("加厚款", "25");
        spec("加长款", "30");
        // A spec with an existing title is refused: the wholesale screen stays open and shows a
        // toast.
        assertFalse(spec("加厚款", "28").isFinishing());
        assertEquals("规格名称已存在", toast());
        GridView grid = (GridView) editor.findViewById(R.id.gridview);
        // Deletes the stored picture, so the picture added next is the only one left.
        grid.getChildAt(0).findViewById(R.id.image_delete).performClick();
        picture();
        save();
        p = server.find("products", "id", p.getInt("id"));
        // The product price comes from the first spec, 加厚款 at 25.
        assertEquals(25, p.getDouble("price"), 0);
        assertEquals("加厚款", p.getJSONArray("specs").getJSONObject(0).getString("title"));
        assertEquals(1, p.getJSONArray("picList").length());
        assertFalse(p.getJSONArray("picList").getJSONObject(0).getString("url").endsWith("none.jpg"));
    }

    /** The picture chosen as front in the browser becomes the product's picture. */
    @Test
    public void chooseFrontPicture() throws Exception {
        JSONObject p = product(server, 10001, "旧款活动扳手单把装加长", 20, 5);
        // Adds a second picture to the stored product before opening it, so the editor's grid
        // shows two.
        String second = server.url() + "/files/second.jpg";
        p.getJSONArray("picList").put(new JSONObject().put("id", 2).put("url", second));
        edit(p);
        GridView grid = (GridView) editor.findViewById(R.id.gridview);
        // A tap on an existing picture opens the browser with all of the product's pictures.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent browse = shadowOf(editor).getNextStartedActivity();
        ArrayList<String> images = browse.getStringArrayListExtra("extra_images");
        assertEquals(2, images.size());
        // front_index 1 makes the second picture the front one.
        shadowOf(editor).receiveResult(browse, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", images)
                .putExtra("front_index", 1));
        save();
        // The saved product's main picture is now the second URL.
        assertEquals(second, server.find("products", "id", p.getInt("id")).getString("pic"));
    }

    /** A new phone number is verified by the code the server sent. */
    @Test
    public void verifyPhone() throws Exception {
        // A blank editor starts with the user's number already validated.
        assertEquals(editor.getString(R.string.text_already_validate), text(editor, R.id.button_mobile_validate));
        ((EditText) editor.findViewById(R.id.input_product_tel)).setText("13700000001");
        // Typing a different number turns the button back to validate.
        assertEquals(editor.getString(R.string.text_validate), text(editor, R.id.button_mobile_validate));
        editor.findViewById(R.id.button_mobile_validate).performClick();
        Harness.waitFor(() -> dialog() != null);
        // Reads the code the server stored for this number, as the user would receive it.
        dialogInput().setText(server.select("validateCodes", null).get(0).getString("code"));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Harness.waitFor(() -> text(editor, R.id.button_mobile_validate).equals(editor.getString(R.string.text_already_validate)));
        // Once validated, the button is disabled.
        assertFalse(editor.findViewById(R.id.button_mobile_validate).isEnabled());
    }

    /** Errors: a bad number, a number bound to another user. */
    @Test
    public void phoneRefused() throws Exception {
        // Two cases. A 5-digit number fails the local check, and 13900000000 is refused by the
        // server because it is bound to another user.
        for (String[] c : new String[][] {{"12345", editor.getString(R.string.error_must_enter_the_correct_mobile)},
                {"13900000000", "你的手机已被绑定，请重新输入。"}}) {
            ((EditText) editor.findViewById(R.id.input_product_tel)).setText(c[0]);
            editor.findViewById(R.id.button_mobile_validate).performClick();
            Harness.waitFor(() -> dialog() != null);
            assertEquals(c[1], shadowOf(dialog()).getMessage().toString());
            clickDialog(AlertDialog.BUTTON_POSITIVE);
        }
        // Neither refusal leaves a validation code on the server.
        assertTrue(server.select("validateCodes", null).isEmpty());
    }

    /** Labels need an industry first. */
    @Test
    public void label() throws Exception {
        editor.findViewById(R.id.product_label_layout).performClick();
        // Without an industry, labels are refused with a toast and no screen opens.
        assertEquals(editor.getString(R.string.text_please_select_product_iu_code), toast());
        industry("手动工具");
        editor.findViewById(R.id.product_label_layout).performClick();
        ProductEditLabelActivity l = openNext(editor, ProductEditLabelActivity.class);
        ((EditText) l.findViewById(R.id.input_text)).setText("扳手，套装");
        l.findViewById(R.id.nav_right_text).performClick();
        idle();
        assertEquals("扳手，套装", text(editor, R.id.text_product_label));
    }

    /** Deleting asks first, then the product is gone from the server. */
    @Test
    public void deleteProduct() throws Exception {
        JSONObject p = product(server, 10001, "旧款活动扳手单把装加长", 20, 5);
        edit(p);
        editor.findViewById(R.id.button_delete).performClick();
        // The positive button of the confirm dialog performs the delete.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Harness.waitFor(() -> editor.isFinishing());
        assertEquals(editor.getString(R.string.text_delete_ok), toast());
        // The product is removed from the server's table.
        assertNull(server.find("products", "id", p.getInt("id")));
    }

    /** Leaving asks first and returns 6000. */
    @Test
    public void leave() {
        // Back asks first; the negative button keeps the editor open.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        // The left nav button asks the same question; confirming closes with result code 6000.
        editor.findViewById(R.id.nav_left_button).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(6000, shadowOf(editor).getResultCode());
    }

    /** Errors: each missing part is named in order, then a refused save and a network error. */
    @Test
    public void formChecks() throws Exception {
        String[] expected = {"tips_product_name_can_not_be_empty", "tips_product_name_length_error", "tips_product_industry_can_not_be_empty",
                "tips_product_desc_can_not_be_emtpy", "text_please_add_product_spec", "tips_input_postage",
                "tips_product_picture_can_not_be_empty", "tips_product_mobile_can_not_be_emtpy"};
        // Each pass fixes the fault reported in the pass before and saves again, so the next check
        // fails. Pass 1, for example, sets the two-character name 扳手 and gets the length error.
        for (int i = 0; i < expected.length; i++) {
            if (i == 1) ((EditText) editor.findViewById(R.id.input_product_name)).setText("扳手");
            if (i == 2) ((EditText) editor.findViewById(R.id.input_product_name)).setText("不锈钢扳手十件套装专业版");
            if (i == 3) industry("手动工具");
            if (i == 4) describe();
            if (i == 5) spec("十件套", "35.5");
            if (i == 6) ((EditText) editor.findViewById(R.id.input_product_postage)).setText("0");
            // The last pass adds the picture but clears the phone number, so the missing-mobile
            // check is reached.
            if (i == 7) {
                picture();
                ((EditText) editor.findViewById(R.id.input_product_tel)).setText("");
            }
            editor.findViewById(R.id.nav_right_button).performClick();
            assertEquals(editor.getResources().getString(editor.getResources().getIdentifier(expected[i], "string", editor.getPackageName())), toast());
        }
        ((EditText) editor.findViewById(R.id.input_product_tel)).setText("13700000001");
        editor.findViewById(R.id.nav_right_button).performClick();
        assertEquals(editor.getString(R.string.tips_product_please_validate_your_mobile), toast());
        // The server is stopped so the save that follows fails on the network.
        server.stop();
        ((EditText) editor.findViewById(R.id.input_product_tel)).setText("13800000000");
        editor.findViewById(R.id.nav_right_button).performClick();
        Harness.waitFor(() -> editor.getString(R.string.text_network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(editor.getString(R.string.text_network_error), toast());
        // After the network error the editor stays open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void otherUsersProductRefused() throws Exception {
        // A product of uid 10002, opened by the signed-in user; the server refuses the save.
        edit(product(server, 10002, "别人的活动扳手单把装", 20, 5));
        ((EditText) editor.findViewById(R.id.input_product_tel)).setText("13800000000");
        save();
        assertEquals("无权修改该商品", toast());
        assertFalse(editor.isFinishing());
    }
}
