/*
 * Drives the order follow-up screens against seeded orders: cancelling with a listed reason, a
 * buyer's refund request and its form checks, the seller agreeing to a refund, and the seller
 * shipping with a tracking number and a photo. order(1, n) seeds order 1 in status n. The expected
 * values follow the flow 2 paid, 3 shipped, 5 refund requested, 6 refunded, 8 cancelled. Seller
 * actions run after signIn(10002).
 */
package main.com.jiutong.order_lib.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.quadavik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import main.com.jiutong.order_lib.OrderTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Cancel, apply for a refund, view and agree to it, ship. */
public class OrderActionTest extends OrderTestBase {

    /** Picks a photo in the grid's image chooser, as the user does. */
    private void addPhoto(Activity a) throws Exception {
        // A real 4×4 JPEG is written so the upload has a readable image file.
        File f = File.createTempFile("pic", ".jpg");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(f));
        GridView grid = (GridView) a.findViewById(R.id.photo_grid);
        // Clicking the grid's last cell starts the image chooser for a result; that result is
        // supplied with the file's path under gallery_list.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(f.getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("gallery_list", paths));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void cancelWithTheChosenReason() throws Exception {
        // The reasons are stored as one array under cancelReasons, so the list shows these two
        // reasons in this order.
        server.store.put("cancelReasons", new JSONArray().put("不想买了").put("信息填错"));
        order(1, 1);
        CancelOrderActivity a = open(CancelOrderActivity.class, new Intent().putExtra("order_key", "1"));
        await(() -> count(a, R.id.list) == 2);
        // The tap goes to the row's root layout; choosing position 1 makes the second reason the
        // one stored with the order.
        adapter(a, R.id.list).getView(1, null, null).findViewById(R.id.order_item_cancel_root_layout).performClick();
        a.submitButton.performClick();
        await(a::isFinishing);
        assertEquals(8, row("orders", "id", 1).getInt("status"));
        assertEquals("信息填错", row("orders", "id", 1).getString("cancelReason"));
    }

    @Test
    public void refundRequestIsStoredWithItsPhoto() throws Exception {
        order(1, 2);
        ApplyForRefundActivity a = open(ApplyForRefundActivity.class,
                new Intent().putExtra("order_key", "1").putExtra("apply_price", "110.0"));
        // The maximum refund text is built straight from the apply_price extra.
        assertEquals("最多退还￥:110.0", text(a, R.id.order_txt_apply));
        // Choosing the price option reveals choose_layout, where check_not_get_layout is then
        // picked; these choices are stored as refundType 1 and goodStatus 1.
        click(a, R.id.check_price_layout);
        assertTrue(shown(a.findViewById(R.id.choose_layout)));
        click(a, R.id.check_not_get_layout);
        type(a, R.id.edit_apply_price, "50");
        type(a, R.id.edit_apply_reason, "不想要了");
        addPhoto(a);
        click(a, R.id.order_btn_up_apply);
        await(a::isFinishing);
        JSONObject o = row("orders", "id", 1), refund = o.getJSONObject("refund");
        assertEquals(5, o.getInt("status"));
        assertEquals("50", refund.getString("amount"));
        assertEquals(1, refund.getInt("refundType"));
        assertEquals(1, refund.getInt("goodStatus"));
        assertEquals(1, refund.getJSONArray("voucherPicsList").length());
        // The stored voucher is a URL the server answers with 200, so the photo must have been
        // uploaded, not only its local path recorded.
        HttpURLConnection voucher = (HttpURLConnection) new URL(refund.getJSONArray("voucherPicsList").getString(0)).openConnection();
        assertEquals(200, voucher.getResponseCode());
    }

    @Test
    public void refundFormChecks() throws Exception {
        order(1, 2);
        ApplyForRefundActivity a = open(ApplyForRefundActivity.class,
                new Intent().putExtra("order_key", "1").putExtra("apply_price", "110.0"));
        // Each step sets amount and reason and expects the first failing check's message: empty
        // amount, zero, 200 above the 110.0 limit, no reason, no photo; the order stays in status
        // 2 throughout.
        String[][] steps = {{"", "", "请输入退款金额"}, {"0", "", "退款金额必须大于0"}, {"200", "", "退款金额不能大于订单金额"},
                {"50", "", "请输入退款原因"}, {"50", "坏了", "请上传退款凭证"}};
        for (String[] s : steps) {
            type(a, R.id.edit_apply_price, s[0]);
            type(a, R.id.edit_apply_reason, s[1]);
            click(a, R.id.order_btn_up_apply);
            assertEquals(s[2], toast());
        }
        assertEquals(2, row("orders", "id", 1).getInt("status"));
    }

    @Test
    public void refundAmountOfOnlyAPointIsRefused() throws Exception {
        order(1, 2);
        ApplyForRefundActivity a = open(ApplyForRefundActivity.class,
                new Intent().putExtra("order_key", "1").putExtra("apply_price", "110.0"));
        // A lone decimal point passes the emptiness check but is not a number; the form answers
        // with its own message and leaves the order unchanged.
        type(a, R.id.edit_apply_price, ".");
        type(a, R.id.edit_apply_reason, "坏了");
        click(a, R.id.order_btn_up_apply);
        assertEquals("请输入正确的退款金额", toast());
        assertFalse(a.isFinishing());
        assertEquals(2, row("orders", "id", 1).getInt("status"));
    }

    @Test
    public void sellerSeesTheRefundAndAgrees() throws Exception {
        // Order 1 is seeded already in status 5 with the refund details a buyer would send and no
        // voucher pictures.
        order(1, 5).put("refund", new JSONObject().put("amount", "50").put("refundType", 1).put("goodStatus", 1)
                .put("reason", "不想要了").put("voucherPicsList", new JSONArray()));
        // The seller reviews the request; applyed true opens the screen with the agree and contact
        // buttons.
        signIn(10002);
        RefundReasonActivity a = open(RefundReasonActivity.class,
                new Intent().putExtra("order_key", "1").putExtra("applyed", true));
        await(() -> text(a, R.id.txt_order_text_apply_price).length() > 0);
        // refundType 1 and goodStatus 1 render as refund only and goods not received.
        assertEquals("￥50", text(a, R.id.txt_order_text_apply_price));
        assertEquals("仅退款，无需退货", text(a, R.id.txt_order_apply_type));
        assertEquals("未收到货", text(a, R.id.txt_order_text_get_type));
        assertTrue(shown(a.findViewById(R.id.order_btn_link_us)));
        click(a, R.id.order_btn_agree);
        await(a::isFinishing);
        assertEquals(6, row("orders", "id", 1).getInt("status"));
        // Agreeing moves the order to 6 and credits the 50 to the buyer's wallet, uid 10001.
        assertEquals(50, row("wallets", "uid", 10001).getDouble("balance"), 0.001);
    }

    @Test
    public void sellerShipsWithNumberAndVoucher() throws Exception {
        order(1, 2);
        signIn(10002);
        ShipCertificateActivity a = open(ShipCertificateActivity.class, new Intent().putExtra("order_key", "1"));
        // Without a number, and then without a photo, the ship button only toasts.
        click(a, R.id.order_btn_ship);
        assertEquals(a.getString(R.string.order_input_certificate_num), toast());
        type(a, R.id.order_edit_ship, "SF123");
        click(a, R.id.order_btn_ship);
        assertEquals(a.getString(R.string.order_up_ship_pic), toast());
        addPhoto(a);
        click(a, R.id.order_btn_ship);
        await(a::isFinishing);
        JSONObject o = row("orders", "id", 1);
        assertEquals(3, o.getInt("status"));
        assertEquals("SF123", o.getJSONArray("logistics").getJSONObject(0).getString("deliveryNo"));

        // As seller, the detail screen then shows the shipping block; tapping it reopens
        // ShipCertificateActivity read-only, with the number filled but disabled and the ship
        // button hidden.
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("order_key", "1").putExtra("buyer", false));
        await(() -> detail.orderIdText.getText().length() > 0);
        assertTrue(shown(detail.findViewById(R.id.send_product_info_layout)));
        ShipCertificateActivity view = tap(detail, detail.findViewById(R.id.send_product_info_layout), ShipCertificateActivity.class);
        assertEquals("SF123", text(view, R.id.order_edit_ship));
        assertFalse(view.findViewById(R.id.order_edit_ship).isEnabled());
        assertFalse(shown(view.findViewById(R.id.order_btn_ship)));
    }
}
