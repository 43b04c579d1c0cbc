/*
 * Drives the purchase form against the stub server as the signed-in user: choosing an industry in
 * the chooser screen, typing fields, publishing, and reading the rows the server stored. publish()
 * first lets 800 ms of main-looper time pass, then waits for the form to finish or for a toast, so
 * callers clear stale toasts before a second attempt. The tests cover a plain purchase, a fabric
 * purchase that needs an uploaded picture, editing an existing purchase, phone verification by
 * texted code, and refusals from local checks, from the server and from a stopped server.
 */
package com.quadavik.app.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bellatro.client.android.adapter.PublishImageAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.quadavik.TimelineTestCase;
import com.quadavik.Harness;
import com.quadavik.R;
import com.quadavik.Shop;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Publish a purchase, its pictures, edit and re-publish, verify the phone. */
public class PublishPurchaseActivityTest extends TimelineTestCase {

    /**
     * Sets the text directly with no key events; any text watchers on the field still see the
     * change.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Chooses industries, ingredients and crafts by name in the chooser the industry row opens. */
    void chooseIndustry(PublishPurchaseActivity a, String... names) throws Exception {
        View row = a.findViewById(R.id.tx_send_to_industry);
        // The row is driven by a raw ACTION_UP touch event at (0, 0) with down time 0, and that
        // starts the chooser.
        row.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(IndustryChooseNewActivity.class.getName(), request.getComponent().getClassName());
        Activity chooser = open(IndustryChooseNewActivity.class, request);
        ListView list = (ListView) chooser.findViewById(R.id.list);
        // Each row is checked exactly when its item equals one of the names, so rows not named are
        // unchecked and a name missing from the list checks nothing; the nav text button then
        // sends the choice back to the form.
        for (int i = 0; i < list.getCount(); i++) list.setItemChecked(i, Arrays.asList(names).contains(list.getItemAtPosition(i)));
        chooser.findViewById(R.id.nav_right_text).performClick();
    }

    /** Taps publish once the form takes taps again (750 ms after a sent one). */
    void publish(PublishPurchaseActivity a) throws Exception {
        // Advancing the main looper's clock by 800 ms keeps a tap soon after an earlier publish
        // from being ignored; the wait then ends on finish or on any latest toast, even an old
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        a.findViewById(R.id.bt_publish_purchase).performClick();
        Harness.waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /**
     * The first purchase row on the server; the edit test checks that only one exists.
     */
    JSONObject purchase() throws Exception {
        return server.select("purchases", null).get(0);
    }

    @Test
    public void publishesAPurchaseAndOpensIt() throws Exception {
        PublishPurchaseActivity a = open(PublishPurchaseActivity.class, new Intent());
        assertEquals("发布采购", text(a, R.id.nav_title));
        assertTrue(text(a, R.id.tx_purchase_top).contains("家供应商看到你的采购"));
        // The form starts with the user's region and with their own number, already shown as
        // verified.
        assertEquals("浙江,杭州", text(a, R.id.tx_mrocurement_complete_region));
        assertEquals("已验证", text(a, R.id.button_mobile_validate));
        chooseIndustry(a, "茶叶");
        assertEquals("茶叶", text(a, R.id.tx_send_to_industry));
        type(a, R.id.editText_mrocurement_name, "明前龙井");
        type(a, R.id.editText_brand_name, "西湖");
        type(a, R.id.editText_mrocurement_count, "100");
        type(a, R.id.editText_mrocurement_info, "求购一级明前龙井");
        publish(a);
        JSONObject row = purchase();
        assertEquals("明前龙井", row.getString("productName"));
        // Choosing 茶叶 stores category "1301", and the stored phone and uid are those of the
        // signed-in user.
        assertEquals("1301", row.getString("category"));
        assertEquals(100, row.getDouble("purchaseCount"), 0);
        assertEquals("杭州", row.getString("city"));
        assertEquals("13800000000", row.getString("phone"));
        assertEquals(10001, row.getLong("uid"));
        // After publishing, the form starts the purchase content screen with the new purchase as a
        // serializable bean, then finishes.
        Intent content = shadowOf(a).getNextStartedActivity();
        assertEquals(MyPurchaseContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("明前龙井", ((PurchaseAdapterBean) content.getSerializableExtra("extra_purchase_obj")).mProductName);
        assertTrue(a.isFinishing());
    }

    @Test
    public void fabricPurchaseNeedsAPictureSentToTheServer() throws Exception {
        PublishPurchaseActivity a = open(PublishPurchaseActivity.class, new Intent());
        // Choosing 棉布 with the ingredient 成分：棉 sets both the industry and the name to "棉布(棉)",
        // sets the unit to 米 and hides the product block.
        chooseIndustry(a, "棉布", "成分：棉");
        assertEquals("棉布(棉)", text(a, R.id.tx_send_to_industry));
        assertEquals("棉布(棉)", text(a, R.id.editText_mrocurement_name));
        assertEquals("米", text(a, R.id.tx_mrocurement_unit));
        assertEquals(View.GONE, a.findViewById(R.id.ln_product).getVisibility());
        type(a, R.id.editText_mrocurement_count, "50");
        type(a, R.id.editText_mrocurement_info, "需要全棉布");
        publish(a);
        // Without a picture, publishing a fabric purchase stops at this toast.
        assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // Tapping the grid's first cell opens a dialog whose second item (index 1) starts the
        // gallery, allowing 4 pictures.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(4, gallery.getIntExtra("max_count", 0));
        File picture = File.createTempFile("cloth", ".jpg");
        Files.write(picture.toPath(), "cloth picture".getBytes());
        ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(picture.getPath()));
        // The gallery hands back its chosen paths as a string list under "gallery_list".
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", chosen));
        // One picture plus one more cell make the adapter count 2, while getImageCount counts the
        // picture only.
        Harness.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(1, ((PublishImageAdapter) grid.getAdapter()).getImageCount());
        // Clears the earlier toast so the next publish waits for the real outcome instead of
        // returning at once.
        ShadowToast.reset();
        publish(a);
        JSONObject row = purchase();
        assertEquals("棉布(棉)", row.getString("productName"));
        // The ingredient is stored as code "9001", and the purchase refers to the uploaded picture
        // by its id in purchaseImages.
        assertEquals("9001", row.getJSONArray("ingredient").getString(0));
        assertEquals(1, row.getJSONArray("picList").length());
        assertEquals(server.select("purchaseImages", null).get(0).getLong("id"), row.getJSONArray("picList").getJSONObject(0).getLong("id"));
    }

    @Test
    public void editsAndRepublishesKeepingItsPictureOnce() throws Exception {
        byte[] data = "tea picture".getBytes();
        StringBuilder hash = new StringBuilder();
        // The hash is the SHA-256 of the stored bytes as 64 lowercase hex characters, two per byte
        // by %02x; for example, byte 0x0a adds "0a".
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hash.append(String.format("%02x", b));
        JSONObject img = server.put("purchaseImages", new JSONObject().put("hash", hash).put("url", server.putFile(data, "jpg")));
        server.put("purchases", new JSONObject().put("uid", 10001).put("productName", "明前龙井").put("brand", "西湖")
                .put("purchaseCount", 100).put("unit", "件").put("description", "求购龙井").put("city", "杭州").put("category", "1301")
                .put("picList", new JSONArray().put(new JSONObject().put("id", img.get("id")).put("url", img.get("url")))));
        // Opens the first of my purchases and reaches the form through the detail screen's nav
        // right button, which opens it in edit mode.
        MyPurchaseDetailActivity detail = myPurchase(0);
        PublishPurchaseActivity a = tap(detail, detail.getNavigationBarHelper().rightButton, PublishPurchaseActivity.class);
        assertEquals("修改采购信息", text(a, R.id.nav_title));
        assertEquals("明前龙井", text(a, R.id.editText_mrocurement_name));
        assertEquals("茶叶", text(a, R.id.tx_send_to_industry));
        assertEquals("杭州", text(a, R.id.tx_mrocurement_complete_region));
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // Waits until the existing picture is in the grid, which again counts 2 with the extra
        // cell.
        Harness.waitFor(() -> grid.getAdapter().getCount() == 2);
        type(a, R.id.editText_mrocurement_count, "200");
        publish(a);
        JSONObject row = purchase();
        // Republishing updates the same row: the count becomes 200, the single picture keeps its
        // id, and only one purchase exists.
        assertEquals(200, row.getDouble("purchaseCount"), 0);
        assertEquals(1, row.getJSONArray("picList").length());
        assertEquals(img.getLong("id"), row.getJSONArray("picList").getJSONObject(0).getLong("id"));
        assertEquals(1, server.select("purchases", null).size());
        assertTrue(a.isFinishing());
    }

    /**
     * Searches a dialog's views breadth-first for the first EditText; children are added to the
     * end of the list while it is walked. It returns null when there is none, which the waits use
     * to tell the code dialog from other dialogs.
     */
    static EditText input(AlertDialog d) {
        List<View> views = new ArrayList<View>(Arrays.asList(d.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof EditText) return (EditText) views.get(i);
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        return null;
    }

    /**
     * A form ready to publish under 茶叶 except for the phone, which each test sets itself.
     */
    PublishPurchaseActivity filledForm() throws Exception {
        PublishPurchaseActivity a = open(PublishPurchaseActivity.class, new Intent());
        chooseIndustry(a, "茶叶");
        type(a, R.id.editText_mrocurement_name, "明前龙井");
        type(a, R.id.editText_mrocurement_count, "100");
        type(a, R.id.editText_mrocurement_info, "求购龙井");
        return a;
    }

    @Test
    public void verifiesANewPhoneWithTheTextedCode() throws Exception {
        PublishPurchaseActivity a = filledForm();
        // A number other than the user's own shows "验证" and blocks publishing until it is
        // verified.
        type(a, R.id.editText_mrocurement_phone, "13900000001");
        assertEquals("验证", text(a, R.id.button_mobile_validate));
        publish(a);
        assertEquals("请先验证联系电话", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_mobile_validate).performClick();
        // Waits for an alert dialog that holds a text field, which skips dialogs without one.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && input((AlertDialog) ShadowDialog.getLatestDialog()) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code is read from the row the stub server stored for that phone.
        input(dialog).setText(server.find("validateCodes", "phone", "13900000001").getString("code"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> "已验证".equals(text(a, R.id.button_mobile_validate)));
        // Once verified, the button reads 已验证 and is disabled, and publishing stores the new
        // number.
        assertFalse(a.findViewById(R.id.button_mobile_validate).isEnabled());
        ShadowToast.reset();
        publish(a);
        assertEquals("13900000001", purchase().getString("phone"));
    }

    @Test
    public void refusedPhonesCodesAndPurchases() throws Exception {
        PublishPurchaseActivity a = filledForm();
        type(a, R.id.editText_mrocurement_phone, "13900000000");
        a.findViewById(R.id.button_mobile_validate).performClick();
        // Waits past any progress dialog; 13900000000 is refused with a message dialog saying it
        // is already bound.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("你的手机已被绑定，请重新输入。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        type(a, R.id.editText_mrocurement_phone, "13900000002");
        a.findViewById(R.id.button_mobile_validate).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && input((AlertDialog) ShadowDialog.getLatestDialog()) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty code leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // With a wrong code, the sleep gives the reply time to come back before the check that the
        // button still reads 验证.
        input(dialog).setText("000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(300);
        Harness.waitFor(() -> true);
        assertEquals("验证", text(a, R.id.button_mobile_validate));
        // "123" fails the phone format check with a toast.
        type(a, R.id.editText_mrocurement_phone, "123");
        publish(a);
        assertEquals("联系电话不是有效的手机号", ShadowToast.getTextOfLatestToast());
        // The user's own number passes the phone check, but a count of 0 ends in "发布失败".
        type(a, R.id.editText_mrocurement_phone, "13800000000");
        type(a, R.id.editText_mrocurement_count, "0");
        ShadowToast.reset();
        publish(a);
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the toast is the network error, and no purchase has been stored
        // by any attempt.
        server.stop();
        ShadowToast.reset();
        publish(a);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(server.select("purchases", null).isEmpty());
        // Back asks for confirmation before the form is discarded; afterwards the server field is
        // replaced by a freshly started one.
        a.findViewById(R.id.nav_left_button).performClick();
        assertEquals("确定放弃发布这条采购吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        server = Shop.start();
    }
}
