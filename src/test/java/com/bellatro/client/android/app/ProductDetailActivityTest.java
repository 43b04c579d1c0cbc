/*
 * Drives the product detail screen under Robolectric against a StubServer that is started before
 * each test and stopped after it, with the user signed in. show opens the screen with the extras a
 * product list passes and waits until it has loaded or is closing. Products are created on the
 * server by product(...), and uid 10001 is the own-product case: no seller profile is awaited, and
 * the edit and settings entries appear. Each test then taps views and checks texts, started
 * intents, dialogs, toasts and the server tables.
 */
package com.bellatro.client.android.app;

import static com.quadavik.app.product.ProductTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.service.CacheKeys;
import com.quadavik.event.ProductUpdateEvent;
import com.quadavik.Harness;
import com.quadavik.R;
import com.quadavik.app.product.GridShopProductsActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.product.ProductSettingRedPacketAndBonusActivity;
import com.quadavik.app.product.ddcar.CheckCarModelActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import main.com.jiutong.order_lib.db.OrderDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The product detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    /**
     * Fresh for each test, so products created on it do not outlive the test.
     */
    StubServer server;
    /**
     * The screen opened last by show or open; attributes and countdown read this one.
     */
    ProductDetailActivity detail;

    @Before
    public void start() throws Exception {
        // Each test starts from a new server and a signed-in user before any screen is opened.
        server = Harness.startServer();
        signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opened as the product lists open it; waits for the product and its seller (or the end). */
    ProductDetailActivity show(final JSONObject p) throws Exception {
        // The extras a product list passes: the product id and the seller's uid.
        detail = open(ProductDetailActivity.class, new Intent().putExtra("extra_productId", p.optInt("id"))
                .putExtra("extra_friendUid", p.optLong("uid")));
        // && binds tighter than ||, so a finishing screen ends the wait on its own, as in the
        // error cases; otherwise the name must be shown and, for another seller's product, the
        // seller profile must be loaded.
        Harness.waitFor(() -> detail.isFinishing() || text(detail, R.id.tx_product_name).equals(p.optString("name"))
                && (p.optLong("uid") == 10001 || detail.sellerProfile != null));
        return detail;
    }

    /** The texts of the attribute rows, "label:value". */
    String attributes() {
        StringBuilder sb = new StringBuilder();
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.group_attribute);
        // Each child row adds "text:info " and the trim drops the final space, so two rows read
        // "品牌:世达 产地:浙江 杭州".
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(text(rows.getChildAt(i), R.id.text)).append(':').append(text(rows.getChildAt(i), R.id.info)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void renderProduct() throws Exception {
        // The last argument is the stock: 50 here, 0 in the out-of-stock cases.
        JSONObject p = product(server, 10002, "纯棉印花布料批发", 20, 50);
        // The custom attribute is listed after the standard ones, as "材质:钢" at the end.
        p.getJSONArray("customAttr").put(new JSONObject().put("attrTitle", "材质").put("attrValue", "钢"));
        show(p);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wrapper_layout).getVisibility());
        assertTrue(text(detail, R.id.text_price_1).contains("20"));
        assertEquals("2件起售", text(detail, R.id.text_sale_volume_1));
        assertEquals("邮费：包邮", text(detail, R.id.text_postage));
        assertEquals("发货地：浙江 杭州", text(detail, R.id.text_sale_address));
        assertEquals("品牌:世达 产地:浙江 杭州 发货地:浙江 杭州 包装:纸箱 材质:钢", attributes());
        assertEquals("纯棉印花布料批发的说明", text(((LinearLayout) detail.findViewById(R.id.text_desc)).getChildAt(0)));
        assertEquals(View.GONE, detail.findViewById(R.id.car_model_layout).getVisibility());
        // The loaded product is cached under the key built from 10001 and its id.
        assertNotNull(detail.getAppService().getCache(CacheKeys.productKey(10001, p.getInt("id"))));
    }

    /** Errors: a removed product, an invalid one, a network error. */
    @Test
    public void productNotShown() throws Exception {
        // Id 99 is not on the server, so the screen toasts and closes with result code 6000.
        show(new JSONObject().put("id", 99).put("uid", 10002));
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.text_product_may_be_removed)));
        assertEquals(6000, shadowOf(detail).getResultCode());
        show(product(server, 10002, "下架的布料批发商品", 20, 50).put("isDelete", 1));
        assertEquals(detail.getString(R.string.tips_product_info_is_invalid), toast());
        JSONObject p = product(server, 10002, "纯棉印花布料批发", 20, 50);
        server.stop();
        // The server is stopped before the screen opens, so the load fails and the content wrapper
        // stays hidden.
        detail = open(ProductDetailActivity.class, new Intent().putExtra("extra_productId", p.getInt("id")).putExtra("extra_friendUid", 10002L));
        Harness.waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.text_network_error)));
        assertEquals(View.GONE, detail.findViewById(R.id.wrapper_layout).getVisibility());
    }

    /** The seller row (one, after coming back), the profile, the phone and the chat. */
    @Test
    public void seller() throws Exception {
        show(product(server, 10002, "纯棉印花布料批发", 20, 50));
        assertEquals("李娜", text(detail, R.id.text_name));
        detail.findViewById(R.id.user_info).performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.quadavik.UserProfileActivity", profile.getComponent().getClassName());
        assertEquals(10002, profile.getLongExtra("extra_uid", 0));
        server.find("users", "uid", 10002).put("chineseName", "李娜娜");
        // Resuming reloads the seller; the row must show the new name and still be a single child,
        // not a second copy.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
        Harness.waitFor(() -> text(detail, R.id.text_name).equals("李娜娜"));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.user_info_layout)).getChildCount());
        detail.findViewById(R.id.button_open_dial).performClick();
        // The dial intent carries the seller's phone as a tel: URI.
        assertEquals("tel:13900000000", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.button_send_message).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(10002, chat.getLongExtra("extra_longUid", 0));
        // The chat carries the product as a JSON body whose productName is the product's name.
        assertEquals("纯棉印花布料批发", new JSONObject(chat.getStringExtra("extra_stringCustomMsgJsonBody")).getString("productName"));
    }

    /** Add to the cart (badge, cart row), buy now; a product without stock cannot be bought. */
    @Test
    public void cartAndBuy() throws Exception {
        // show always runs first; the ternary then fetches the product's stored row from the
        // server.
        JSONObject p = show(product(server, 10002, "纯棉印花布料批发", 20, 50)) == null ? null : server.find("products", "name", "纯棉印花布料批发");
        assertTrue(detail.findViewById(R.id.button_add_car).isEnabled());
        detail.findViewById(R.id.button_add_car).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        // Three pieces give a cart badge of 1 and a local cart row with quantity 3.
        find(order.getWindow().getDecorView(), EditText.class).setText("3");
        find(order.getWindow().getDecorView(), Button.class).performClick();
        Harness.waitFor(() -> text(detail, R.id.text_shop_car_number).equals("1"));
        assertEquals(detail.getString(R.string.text_order_already_add_shopping_cart), toast());
        assertEquals(3, OrderDbHelper.findById(String.valueOf(p.getInt("id"))).orderQuantity);
        // show reopens the same product; buying goes through the same dialog and starts the order
        // confirmation with the chosen store products.
        show(p).findViewById(R.id.button_buy).performClick();
        order = ShadowDialog.getLatestDialog();
        find(order.getWindow().getDecorView(), Button.class).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals("main.com.jiutong.order_lib.activity.shopping_cart.OrderConfirmActivity", confirm.getComponent().getClassName());
        assertNotNull(confirm.getSerializableExtra("extra_hashMapStoreProduct"));
        show(product(server, 10002, "缺货的布料批发商品", 20, 0));
        // With stock 0 the button is disabled, yet performClick still reaches its handler, which
        // shows the toast.
        assertFalse(detail.findViewById(R.id.button_add_car).isEnabled());
        detail.findViewById(R.id.button_add_car).performClick();
        assertEquals(detail.getString(R.string.already_close_content), toast());
    }

    /** Proxying is stored and the button turns "已代理"; a removed product is refused. */
    @Test
    public void proxy() throws Exception {
        JSONObject p = product(server, 10002, "纯棉印花布料批发", 20, 50);
        show(p);
        assertEquals("我要代理", text(detail, R.id.btn_my_want_proxy));
        detail.findViewById(R.id.btn_my_want_proxy).performClick();
        // The button turning disabled marks the end of the proxy request.
        Harness.waitFor(() -> !detail.findViewById(R.id.btn_my_want_proxy).isEnabled());
        assertEquals("已代理", text(detail, R.id.btn_my_want_proxy));
        assertEquals(detail.getString(R.string.proxy_product_success), toast());
        assertEquals(1, server.select("proxies", null).size());
        assertEquals("已代理", text(show(p), R.id.btn_my_want_proxy));
        show(product(server, 10002, "另一款布料批发商品", 20, 50));
        // Index 1 of the products table is the product shown just above, so the request fails with
        // 商品不存在 and the button stays enabled.
        server.table("products").remove(1);
        detail.findViewById(R.id.btn_my_want_proxy).performClick();
        Harness.waitFor(() -> "商品不存在".equals(toast()));
        assertTrue(detail.findViewById(R.id.btn_my_want_proxy).isEnabled());
    }

    /** WeChat, QQ (no QQ app: failure toast) and the share panel. */
    @Test
    public void share() throws Exception {
        show(product(server, 10002, "纯棉印花布料批发", 20, 50));
        detail.findViewById(R.id.image_share_weixin_friend).performClick();
        WXAPIFactory.Api wx = (WXAPIFactory.Api) WeiXin.getInstance(detail).iwxapi;
        // The WeChat API object keeps each request, and one share adds one.
        assertEquals(1, wx.requests.size());
        detail.findViewById(R.id.image_share_qq_friend).performClick();
        // The QQ share is still built, with the product name as its title, before the failure
        // toast.
        assertEquals("纯棉印花布料批发", detail.getTencent().shares.get(0).getString("title"));
        assertEquals(detail.getString(R.string.text_share_failure), toast());
        detail.findViewById(R.id.layout_other_product_share).performClick();
        // The 朋友圈 entry of the share panel makes a second WeChat request.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈"));
        assertEquals(2, wx.requests.size());
    }

    /** Amounts of another seller's product open the promotion panel; my own product opens the settings. */
    @Test
    public void redPacketAndBonus() throws Exception {
        show(product(server, 10002, "纯棉印花布料批发", 20, 50).put("promoteMoney", 5).put("sellMoneyDiscount", 3));
        assertEquals("最高¥5.00", text(detail, R.id.text_red_packet));
        assertEquals("¥3.00", text(detail, R.id.text_bonus));
        // The promotion line prints the same 5 with one decimal, where the amount rows use two.
        assertEquals("推广可赚5.0元", text(detail, R.id.product_promotion_promotion));
        detail.findViewById(R.id.ln_red_packet).performClick();
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最高¥5红包"));
        // On an own product the amounts are not set yet, and the tap goes to the settings, asking
        // for the red packet.
        show(product(server, 10001, "我的纯棉印花布料", 20, 50));
        assertEquals("点击设置", text(detail, R.id.text_click_red_packet));
        detail.findViewById(R.id.ln_bonus).performClick();
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductSettingRedPacketAndBonusActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("extra_need_setting_red_packet", false));
    }

    /** The lower tabs, the shop's products, the car models and a tap on the second picture. */
    @Test
    public void tabs() throws Exception {
        product(server, 10002, "另一款布料批发商品", 20, 50);
        JSONObject p = product(server, 10002, "纯棉印花布料批发", 20, 50);
        String second = server.url() + "/files/second.jpg";
        p.getJSONArray("picList").put(new JSONObject().put("id", 2).put("url", second));
        // One car model code, later passed on whole to the car model list.
        show(p.put("params", new JSONObject().put("carModelCode", new JSONArray().put("VW-LAV-15"))));
        // The gallery's ViewPager sits two levels down inside the gallery view.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                ((android.view.ViewGroup) ((android.view.ViewGroup) detail.findViewById(R.id.gallery)).getChildAt(0)).getChildAt(0);
        // Moving to page 1 without animation makes the second picture's page exist; the loop then
        // finds it by its tag rather than by child index.
        pager.setCurrentItem(1, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag(R.id.tag_bean).toString().contains("second")) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent look = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.quadavik.LookImageActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(second, look.getStringExtra("extra_imageUrl"));
        // The image viewer gets the tapped URL and both pictures of the product.
        assertEquals(2, look.getStringArrayListExtra("extra_imageUrlArray").size());
        detail.findViewById(R.id.text_tab_2).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.tab_content_layout_1).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_content_layout_2).getVisibility());
        detail.findViewById(R.id.text_tab_3).performClick();
        // Tab 3 hosts GridShopProductsActivity in the local activity manager under its class name,
        // and its list fills asynchronously.
        View grid = detail.getLocalActivityManager().getActivity(GridShopProductsActivity.class.getName()).findViewById(R.id.recyclerview);
        Harness.waitFor(() -> ((LinearLayout) grid).getChildCount() == 1);
        assertTrue(text(((LinearLayout) ((LinearLayout) grid).getChildAt(0)).getChildAt(1)).startsWith("纯棉印花布料批发"));
        detail.findViewById(R.id.text_check_model).performClick();
        Intent cars = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckCarModelActivity.class.getName(), cars.getComponent().getClassName());
        assertEquals("VW-LAV-15", cars.getStringArrayListExtra("extra_list").get(0));
    }

    /** The owner edits; the detail reloads after the save and closes after a delete. */
    @Test
    public void ownerEdits() throws Exception {
        JSONObject p = product(server, 10001, "我的纯棉印花布料商品", 20, 50);
        show(p);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.text_edit).getVisibility());
        detail.findViewById(R.id.text_edit).performClick();
        ProductEditActivityV2 editor = openNext(detail, ProductEditActivityV2.class);
        ((EditText) editor.findViewById(R.id.input_product_name)).setText("我的纯棉印花布料商品新款");
        editor.findViewById(R.id.nav_right_button).performClick();
        // Saving in the editor makes the detail reload and show the new name.
        Harness.waitFor(() -> text(detail, R.id.tx_product_name).equals("我的纯棉印花布料商品新款"));
        detail.findViewById(R.id.text_edit).performClick();
        editor = openNext(detail, ProductEditActivityV2.class);
        editor.findViewById(R.id.button_delete).performClick();
        clickDialog(android.app.AlertDialog.BUTTON_POSITIVE);
        // Confirming the delete closes the detail and removes the product from the server.
        Harness.waitFor(() -> detail.isFinishing());
        assertNull(server.find("products", "id", p.getInt("id")));
    }

    /** My product without stock offers the editor at once. */
    @Test
    public void noStockAsksToEdit() throws Exception {
        show(product(server, 10001, "我的缺货纯棉印花布料", 20, 0));
        // Loading an own product with no stock shows the bottom tip and opens a dialog at once;
        // the dialog's button starts the editor.
        assertEquals(detail.getString(R.string.tips_text_product_please_add_store), text(detail, R.id.text_float_bottom_tips));
        Dialog quick = ShadowDialog.getLatestDialog();
        assertTrue(quick.isShowing());
        find(quick.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(ProductEditActivityV2.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** The group-buy countdown, in seconds as shown. */
    long countdown() {
        // Adds up hours, minutes and seconds as shown; for example 01, 02 and 05 give 3600 + 120 +
        // 5 = 3725.
        return Long.parseLong(text(detail, R.id.pingtuan_layout_text_hour)) * 3600
                + Long.parseLong(text(detail, R.id.pingtuan_layout_text_min)) * 60 + Long.parseLong(text(detail, R.id.pingtuan_layout_text_seconds));
    }

    /** A group-buy product reloaded by an update event still counts down one second a second. */
    @Test
    public void groupBuyCountdownAfterReload() throws Exception {
        // endTime and serverTime differ by 3,725,000.
        JSONObject p = product(server, 10002, "拼团纯棉印花布料", 20, 50).put("isPinTuan", 1)
                .put("groupBuy", new JSONObject().put("endTime", 3726000L).put("serverTime", 1000L));
        show(p);
        p.put("name", "拼团纯棉印花布料新款");
        // p is the server's row, changed in place, and the update event makes the screen load it
        // again.
        detail.onEventMainThread(new ProductUpdateEvent(true, true));
        Harness.waitFor(() -> text(detail, R.id.tx_product_name).equals("拼团纯棉印花布料新款"));
        long before = countdown();
        // Advances ten seconds of main-looper time. A count of 5 to 10 leaves slack, and more than
        // 10 would mean two timers ticking after the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        long counted = before - countdown();
        assertTrue("counted down " + counted + " s in 10 s", counted >= 5 && counted <= 10);
    }
}
