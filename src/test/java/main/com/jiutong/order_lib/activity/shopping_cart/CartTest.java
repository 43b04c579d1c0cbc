/*
 * Walks the purchase path: cart rows kept locally by OrderDbHelper, checkout into
 * OrderConfirmActivity, payment through the Alipay PayTask, and the submitted-order screen. Server
 * product rows carry the current price, and the cart shows those prices rather than the ones saved
 * in its rows. OrderConfirmActivity can also be opened directly with a store-to-items map under
 * extra_hashMapStoreProduct. PayTask's result is cleared after each test, so payment stays
 * unfinished unless a test sets it.
 */
package main.com.jiutong.order_lib.activity.shopping_cart;

import static org.junit.Assert.*;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;
import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.db.OrderDbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Cart and checkout, confirm order and pay, order submitted. */
public class CartTest extends OrderTestBase {

    @After
    public void unpaid() {
        PayTask.setResult(null);
    }

    @Test
    public void checkoutWithAZeroQuantityItemDoesNotGoOn() throws Exception {
        // Opens the local cart for uid 10001 before rows are added.
        OrderDbHelper.init(10001);
        for (long id = 7; id <= 8; id++) {
            server.put("products", new JSONObject().put("id", id).put("uid", 10002).put("name", "棉布" + id).put("price", 50)
                    .put("productStore", 10));
            ShoppingCartProductBean p = new ShoppingCartProductBean();
            p.storeId = 10002;
            p.productId = id;
            p.productPrice = 50;
            // Product 7 has two units and product 8 none, so the total is 2 × 50 = 100 from
            // product 7 alone.
            p.orderQuantity = id == 7 ? 2 : 0;
            OrderDbHelper.add(p);
        }
        ShoppingCartListActivity cart = open(ShoppingCartListActivity.class, new Intent());
        await(() -> text(cart, R.id.text_total).equals("¥100"));
        // Checkout with a zero-quantity line toasts a selection message instead of going on.
        click(cart, R.id.button_ok);
        assertEquals(cart.getString(R.string.text_order_please_select_product1), toast());
        Intent[] next = new Intent[1];
        int[] tries = {0};
        // Polls until an activity is started or the counter passes 40, so the wait ends either way
        // and the test can assert that nothing was started.
        await(() -> (next[0] = nextStarted(cart)) != null || ++tries[0] > 40);
        assertNull(next[0]);
    }

    @Test
    public void cartCheckoutPayAndSubmittedOrder() throws Exception {
        server.put("products", new JSONObject().put("id", 7).put("uid", 10002).put("name", "棉布").put("price", 50)
                .put("productStore", 10).put("supportUnit", "米"));
        server.put("addresses", new JSONObject().put("id", 1).put("uid", 10001).put("name", "张伟").put("phone", "13800000000")
                .put("area", 201).put("address", "文三路1号"));
        OrderDbHelper.init(10001);
        ShoppingCartProductBean p = new ShoppingCartProductBean();
        p.storeId = 10002;
        p.storeName = "示例服装厂";
        p.productId = 7;
        // The cart row saved price 45, but the server's 50 wins: the total is 2 × 50 = 100 and the
        // local row is updated to 50.
        p.productPrice = 45;
        p.orderQuantity = 2;
        OrderDbHelper.add(p);

        ShoppingCartListActivity cart = open(ShoppingCartListActivity.class, new Intent());
        await(() -> text(cart, R.id.text_total).equals("¥100"));
        assertEquals(50, OrderDbHelper.findById("7").productPrice, 0.001);
        click(cart, R.id.button_ok);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted(cart)) != null);
        // The flag marks the order as coming from the cart; after payment the cart count is 0.
        assertTrue(next[0].getBooleanExtra("extra_isFromShoppingCart", false));

        OrderConfirmActivity order = open(OrderConfirmActivity.class, next[0]);
        // The single seeded address fills the receiver, with area 201 shown as province and city
        // before the street.
        await(() -> text(order, R.id.text_name_tel).equals("张伟  13800000000"));
        assertEquals("浙江省 杭州市 文三路1号", text(order, R.id.text_address));
        assertEquals("¥100", text(order, R.id.text_total_bottom));
        PayTask.setResult("resultStatus={9000};memo={};result={}");
        click(order, R.id.button_ok);
        await(order::isFinishing);
        // The new order of buyer 10001 is paid (status 2) at 100; its orderCode reaches the
        // success screen and its id the detail link.
        JSONObject o = row("orders", "buyerUid", 10001);
        assertEquals(2, o.getInt("status"));
        assertEquals(100, o.getDouble("actualPayment"), 0.001);
        assertEquals(0, OrderDbHelper.getShoppingCartCount());

        OrderSubmitSuccessActivity done = open(OrderSubmitSuccessActivity.class, nextStarted(order));
        assertEquals("订单编号:  " + o.getString("orderCode"), text(done, R.id.text_order_id));
        // The store title comes from the cart row's storeName.
        assertEquals("示例服装厂", text(done, R.id.text_stalls_title));
        click(done, R.id.button_open_order_detail);
        Intent detail = nextStarted(done);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(o.getString("id"), detail.getStringExtra("order_key"));
    }

    @Test
    public void addressChosenAfterACancelledPaymentIsTheOnePaid() throws Exception {
        server.put("products", new JSONObject().put("id", 7).put("uid", 10002).put("name", "棉布").put("price", 50)
                .put("productStore", 10));
        for (int id = 1; id <= 2; id++) {
            server.put("addresses", new JSONObject().put("id", id).put("uid", 10001).put("name", "张伟" + id)
                    .put("phone", "13800000000").put("area", 201).put("address", "文三路" + id + "号"));
        }
        ShoppingCartProductBean p = new ShoppingCartProductBean();
        p.storeId = 10002;
        p.productId = 7;
        p.productPrice = 50;
        p.orderQuantity = 1;
        HashMap<Long, ArrayList<ShoppingCartProductBean>> stores = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
        stores.put(p.storeId, new ArrayList<ShoppingCartProductBean>(Arrays.asList(p)));
        // The map keys a store id to that store's items; opening the confirm screen this way skips
        // the cart.
        OrderConfirmActivity order = open(OrderConfirmActivity.class, new Intent().putExtra("extra_hashMapStoreProduct", stores));
        // The first seeded address is preselected.
        await(() -> text(order, R.id.text_name_tel).startsWith("张伟1"));
        click(order, R.id.button_ok);
        await(() -> "支付未完成".equals(toast()));

        // After the failed payment, the second address is chosen from the list; the next payment
        // must use it.
        order.findViewById(R.id.view_shipping_address).performClick();
        OrderRecepientListActivity list = open(OrderRecepientListActivity.class, nextStarted(order));
        await(() -> count(list, R.id.address_lv) == 2);
        adapter(list, R.id.address_lv).getView(1, null, null).performClick();
        await(() -> text(order, R.id.text_name_tel).startsWith("张伟2"));
        PayTask.setResult("resultStatus={9000};memo={};result={}");
        click(order, R.id.button_ok);
        await(order::isFinishing);
        // The failed first attempt may leave an unpaid order, so the paid order is found by status
        // 2.
        JSONObject paid = server.select("orders", o -> o.optInt("status") == 2).get(0);
        assertEquals("文三路2号", paid.getJSONObject("recepient").getString("detail"));
    }

    @Test
    public void emptyCartAndNoAddress() throws Exception {
        OrderDbHelper.init(10001);
        ShoppingCartListActivity cart = open(ShoppingCartListActivity.class, new Intent());
        // An empty cart shows the empty text and refuses checkout with its own message.
        assertTrue(showsText(cart.getWindow().getDecorView(), cart.getString(R.string.text_shopping_cart_empty)));
        click(cart, R.id.button_ok);
        assertEquals(cart.getString(R.string.text_order_shopping_cart_is_empty_select_product), toast());
        // With no address on the server, the confirm screen shows the receiver prompt and the pay
        // button toasts it.
        OrderConfirmActivity order = open(OrderConfirmActivity.class, new Intent());
        await(() -> text(order, R.id.text_tips).equals(order.getString(R.string.text_order_please_input_receiver_info)));
        click(order, R.id.button_ok);
        assertEquals(order.getString(R.string.text_order_please_input_receiver_info), toast());
    }

    @Test
    public void alipayIsAskedForTheTotalInCents() throws Exception {
        server.put("addresses", new JSONObject().put("id", 1).put("uid", 10001).put("name", "张伟").put("phone", "13800000000")
                .put("area", 201).put("address", "文三路1号"));
        ArrayList<ShoppingCartProductBean> items = new ArrayList<ShoppingCartProductBean>();
        for (int id = 7; id <= 8; id++) {
            ShoppingCartProductBean p = new ShoppingCartProductBean();
            p.storeId = 10002;
            p.productId = id;
            // Prices 0.1 and 0.2 add up to 0.30000000000000004 as doubles; the order info must
            // still carry total_fee=0.30, with two decimals.
            p.productPrice = id == 7 ? 0.1 : 0.2;
            p.orderQuantity = 1;
            items.add(p);
        }
        HashMap<Long, ArrayList<ShoppingCartProductBean>> stores = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
        stores.put(10002L, items);
        OrderConfirmActivity order = open(OrderConfirmActivity.class, new Intent().putExtra("extra_hashMapStoreProduct", stores));
        await(() -> text(order, R.id.text_name_tel).length() > 0);
        click(order, R.id.button_ok);
        await(() -> "支付未完成".equals(toast()));
        // lastOrderInfo holds the order string given to PayTask and doubles as the assertion
        // message, so a failure shows it.
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains("&total_fee=0.30&"));
    }
}
