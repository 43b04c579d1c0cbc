/*
 * Pays with Alipay in steps that share this object's fields. startPay first creates orders from
 * the per-store product map for type 0, then pays; for type 1 it pays the given order at once.
 * alipay runs Alipay's blocking pay call on a background thread and posts the answer as a
 * PaymentResultEvent. The screen must pass that result into handlePayResult(int), which sends the
 * answer to the server and, on success, posts change events or opens the success screen.
 */
package main.com.jiutong.order_lib.payment;

import android.content.Intent;

import cn.jpush.im.android.eventbus.EventBus;

import com.alipay.sdk.app.PayTask;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import main.com.jiutong.order_lib.adapter.bean.OrderStoreBean;
import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.db.OrderDbHelper;
import main.com.jiutong.order_lib.event.CartClearEvent;
import main.com.jiutong.order_lib.event.CartUpdateEvent;
import main.com.jiutong.order_lib.event.OrderChangedEvent;
import main.com.jiutong.order_lib.event.OrderStatusEvent;
import main.com.jiutong.order_lib.event.PaymentResultEvent;
import main.com.jiutong.order_lib.presenter.ReplyCallback;

/**
 * Pays with Alipay: an unpaid order (type 1), or the orders it first creates from the picked
 * products of each store (type 0). Alipay's answer comes back as a PaymentResultEvent, which the
 * screen hands to handlePayResult; the server marks the orders paid only for an answer that says paid.
 */
public class OrderPayment {
    private final AbstractBaseActivity activity;
    private final int type;
    /**
     * The IDs sent to Alipay and then to payOrders: the one given ID for type 1, or every ID the
     * server returned from createOrders.
     */
    private final ArrayList<Long> orderIDs = new ArrayList<Long>();
    /**
     * For type 0 this starts as the caller's total, then is replaced by the sum of the created
     * orders' actualPayment.
     */
    private double amount;
    private long recepientID;
    private HashMap<Long, ArrayList<ShoppingCartProductBean>> storeProducts;
    /**
     * paying is set when Alipay starts and cleared by handlePayResult, so a result that comes when
     * this helper has no payment open is dropped.
     */
    private boolean fromShoppingCart, paying;
    /**
     * Non-null once orders exist, so a second startPay goes straight to Alipay and doesn't create
     * them again.
     */
    private JSONArray createdOrders;
    /**
     * Alipay's raw answer, written on the background thread and sent to payOrders.
     */
    private String payAnswer;

    public OrderPayment(AbstractBaseActivity activity, long orderID, long firstProductID, double amount, int type,
                        String productListJson) {
        this.activity = activity;
        this.type = type;
        this.amount = amount;
        orderIDs.add(orderID);
    }

    /**
     * storeProducts maps each store ID to its picked products; every list needs at least one
     * product, because the first one's storeMemo becomes the store's memo.
     */
    public OrderPayment(AbstractBaseActivity activity, long recepientID, double total, double postageTotal, int type,
                        HashMap<Long, ArrayList<ShoppingCartProductBean>> storeProducts) {
        this.activity = activity;
        this.type = type;
        this.recepientID = recepientID;
        this.amount = total;
        this.storeProducts = storeProducts;
    }

    public void setFromShoppingCart(boolean fromShoppingCart) {
        this.fromShoppingCart = fromShoppingCart;
    }

    /** Alipay is the one way offered. */
    public void setPayOptions(boolean alipay, boolean wxPay, boolean other) {
    }

    public void startPay() {
        if (type == 0 && createdOrders == null) {
            createOrders();
        } else {
            alipay();
        }
    }

    private void createOrders() {
        JSONArray stores = new JSONArray();
        try {
            for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> e : storeProducts.entrySet()) {
                JSONArray items = new JSONArray();
                double postage = 0;
                for (ShoppingCartProductBean p : e.getValue()) {
                    // Postage is summed per store: products with postage 5 and 8 give the store
                    // 13.
                    postage += p.productPostage;
                    items.put(new JSONObject().put("productID", p.productId).put("userBidID", p.userBidId)
                            .put("topicId", p.topicId).put("quantity", p.orderQuantity).put("qPrice", p.productPrice)
                            .put("productSpecTitle", p.productSpec).put("productTitle", p.productName).put("productPic", p.productPic));
                }
                stores.put(new JSONObject().put("storeID", e.getKey()).put("memo", e.getValue().get(0).storeMemo)
                        .put("postage", postage).put("products", items));
            }
        } catch (JSONException ex) {
            // JSONObject.put rejects non-finite numbers such as a NaN price; that becomes an
            // unchecked exception.
            throw new IllegalStateException(ex);
        }
        activity.getActivityHelper().showLoading();
        activity.getAppService().createOrders(recepientID, stores, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                if (!r.isSuccess()) {
                    activity.getActivityHelper().showResponseError(r, "提交订单失败");
                    return;
                }
                // Two created orders paying 10.00 and 5.50 make amount 15.50.
                createdOrders = r.data.optJSONArray("orders");
                amount = 0;
                for (int i = 0; i < createdOrders.length(); i++) {
                    orderIDs.add(createdOrders.optJSONObject(i).optLong("orderID"));
                    amount += createdOrders.optJSONObject(i).optDouble("actualPayment");
                }
                // Only a cart checkout removes the ordered products from the local cart and tells
                // the cart screens.
                if (fromShoppingCart) {
                    for (ArrayList<ShoppingCartProductBean> list : storeProducts.values()) {
                        for (ShoppingCartProductBean p : list) {
                            OrderDbHelper.delete(p);
                        }
                    }
                    EventBus.getDefault().post(new CartClearEvent());
                    EventBus.getDefault().post(new CartUpdateEvent(0, 0, 0));
                }
                EventBus.getDefault().post(new OrderChangedEvent());
                alipay();
            }
        });
    }

    private void alipay() {
        paying = true;
        // out_trade_no is the list's string form, e.g. "[101, 102]"; total_fee has two decimals
        // with a dot, so 15.5 becomes "15.50" in any locale.
        final String orderInfo = "out_trade_no=" + orderIDs + "&total_fee=" + String.format(Locale.US, "%.2f", amount) + "&subject=订单支付";
        new Thread(new Runnable() {
            public void run() {
                // PayTask.pay blocks until Alipay finishes, so it runs off the main thread.
                payAnswer = new PayTask(activity).pay(orderInfo, true);
                // Only an answer containing resultStatus={9000} posts 0; any other answer,
                // including a cancel, posts 1.
                EventBus.getDefault().post(new PaymentResultEvent(payAnswer.contains("resultStatus={9000}") ? 0 : 1));
            }
        }).start();
    }

    /** Alipay answers through its pay call; no screen result carries it. */
    public void handlePayResult(Intent data) {
    }

    /** 0 paid, else not paid. Only the answer of this helper's own payment counts. */
    public void handlePayResult(int result) {
        // Ignores results of other payments and a second delivery of the same result.
        if (!paying) {
            return;
        }
        paying = false;
        if (result != 0) {
            activity.getActivityHelper().showToast("支付未完成");
            return;
        }
        activity.getActivityHelper().showLoading();
        // The server marks the orders paid; it gets the IDs and Alipay's answer.
        activity.getAppService().payOrders(new JSONArray(orderIDs), payAnswer, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                if (r.isSuccess()) {
                    onPaid();
                } else {
                    activity.getActivityHelper().showResponseError(r, "支付失败");
                }
            }
        });
    }

    private void onPaid() {
        activity.getActivityHelper().showToast("支付成功");
        EventBus.getDefault().post(new OrderChangedEvent());
        // An existing order only needs the lists and detail screens to refresh.
        if (type == 1) {
            EventBus.getDefault().post(new CartUpdateEvent(1, 4, 1));
            EventBus.getDefault().post(new OrderStatusEvent(1, 4));
            return;
        }
        // The success screen gets the first created order and its store.
        JSONObject o = createdOrders.optJSONObject(0), s = o.optJSONObject("store");
        ShoppingCartProductBean order = new ShoppingCartProductBean();
        order.orderId = o.optLong("orderID");
        order.orderCode = o.optString("orderCode");
        order.orderTime = o.optString("createDT");
        OrderStoreBean store = new OrderStoreBean();
        store.logo = s.optString("logo");
        store.name = s.optString("name");
        store.areaID = s.optInt("areaID");
        store.storeAddress = s.optString("storeAddress");
        store.storeName = s.optString("storeName");
        store.userAccount = s.optString("userAccount");
        activity.startActivity(new Intent().setClassName(activity, "main.com.jiutong.order_lib.activity.shopping_cart.OrderSubmitSuccessActivity")
                .putExtra("extra_stringOrderBean", order).putExtra("extra_stringOrderStoretBean", store));
        activity.finish();
    }
}
