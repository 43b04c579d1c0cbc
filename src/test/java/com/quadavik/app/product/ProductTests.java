package com.quadavik.app.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.Harness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared by the product tests: signing in, seeding products, opening screens, dialogs. */
public final class ProductTests {

    /** 10001 (张伟) signs in through the service. */
    public static void signIn() throws Exception {
        ServiceManager.getInstance().login("13800000000", "123456", null);
        Harness.waitFor(() -> ServiceManager.getInstance().getCurrentUser().isLogin());
    }

    /** A product of uid on sale: one spec with a single price tier (from 2 pieces), one picture. */
    public static JSONObject product(StubServer s, long uid, String name, double price, int store) throws Exception {
        return s.put("products", new JSONObject().put("uid", uid).put("name", name).put("price", price).put("productStore", store)
                .put("isDelete", 0).put("supportUnit", "件").put("productIUCode", "1201").put("postage", 0)
                .put("productBrand", "世达").put("productArea", "浙江 杭州").put("postArea", "浙江 杭州").put("pack", "纸箱")
                .put("description", "<p>" + name + "的说明</p><img src=\"a.jpg\"/>").put("pic", s.url() + "/files/none.jpg")
                .put("picList", new JSONArray().put(new JSONObject().put("id", 1).put("url", s.url() + "/files/none.jpg")))
                .put("params", new JSONObject()).put("customAttr", new JSONArray()).put("specs", new JSONArray()
                        .put(new JSONObject().put("title", "标准").put("stock", store).put("price1", price).put("saleVolume1", 2))));
    }

    /** The raw detail reply of a product, as the detail screen hands it to the editor. */
    public static String detail(int id) throws Exception {
        final String[] raw = {null};
        ServiceManager.getInstance().getProductDetail("", id, -1, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                raw[0] = json.toString();
            }
        }, null);
        Harness.waitFor(() -> raw[0] != null);
        return raw[0];
    }

    /** The text field of the latest dialog. */
    public static EditText dialogInput() {
        idle();
        return find(dialog().getWindow().getDecorView(), EditText.class);
    }

    public static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /** All texts under a view, one after the other. */
    public static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(allText(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        return sb.toString();
    }

    /** Clicks the view under root that shows that text. */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens the screen the activity started last (taken off its queue). */
    public static <T extends Activity> T openNext(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return open(c, i);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest shown dialog that is not a progress dialog (null when none shows). */
    public static AlertDialog dialog() {
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i).isShowing() ? (AlertDialog) shown.get(i) : null;
            }
        }
        return null;
    }

    public static boolean progressShowing() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    /** Clicks a button of the latest dialog. */
    public static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** A small JPEG made here, as a picture the chooser hands back. */
    public static String jpeg(String name) throws Exception {
        File f = File.createTempFile(name, ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }
}
