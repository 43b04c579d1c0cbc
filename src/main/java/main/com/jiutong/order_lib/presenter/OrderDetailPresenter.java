/*
 * Serves two screens through two constructors: the detail screen gives a Listener, the price
 * change screen a Callback. loadOrderDetail stores role and orderKey, and operation reuses them to
 * reload the order after a successful action when no Listener is set. Delete, confirm, refund and
 * remind show loading and route their reply through operation. Cancelling and changing the price
 * open their own screens instead.
 */
package main.com.jiutong.order_lib.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import main.com.jiutong.order_lib.activity.order.CancelOrderActivity;
import main.com.jiutong.order_lib.view.order.OrderDetailView;

/** Server calls and screen changes of the order detail and price change screens. */
public class OrderDetailPresenter {
    /**
     * Indexed by order status; status 0 or anything outside 1 to 8 gives an empty label.
     */
    private static final String[] LOG_TEXTS = {"", "订单已提交", "买家已付款", "卖家已发货", "交易成功", "买家申请退款",
            "退款成功", "已驳回退款申请", "订单已取消"};
    private final AbstractBaseActivity activity;
    private OrderDetailView.Listener listener;
    private OrderDetailView.Callback callback;
    private int role;
    private String orderKey;

    public OrderDetailPresenter(AbstractBaseActivity activity, OrderDetailView.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public OrderDetailPresenter(AbstractBaseActivity activity, OrderDetailView.Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The screen itself handles the clicks. */
    public void bindClickViews(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener((View.OnClickListener) activity);
            }
        }
    }

    public void setActionButtons(View... views) {
        bindClickViews(views);
    }

    /**
     * clear is passed to the screen unchanged, telling it whether to replace what it shows.
     */
    public void loadOrderDetail(int role, String orderKey, final boolean clear) {
        this.role = role;
        this.orderKey = orderKey;
        activity.getAppService().getOrderDetail(role, orderKey, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                // With only a Callback set, the reply goes to onOrderLoaded.
                if (listener != null) {
                    listener.onLoadResult(r, clear);
                } else {
                    callback.onOrderLoaded(r, clear);
                }
            }
        });
    }

    public void cancelOrder(String orderId) {
        activity.startActivity(new Intent(activity, CancelOrderActivity.class).putExtra("order_key", orderId));
    }

    public void deleteOrder(boolean isBuyer, String orderId, int tabNum) {
        activity.getActivityHelper().showLoading();
        // Role 0 deletes as buyer, 1 as seller; this is the only action whose reply is flagged as
        // a delete.
        activity.getAppService().deleteOrder(isBuyer ? 0 : 1, orderId, operation(true));
    }

    public void confirmReceipt(String orderId) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().confirmReceipt(orderId, operation(false));
    }

    public void agreeRefund(String amount, String orderId) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().agreeRefund(amount, orderId, operation(false));
    }

    public void remindShip(String orderId) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().remindShipment(orderId, operation(false));
    }

    public void remindShipment(String orderId) {
        remindShip(orderId);
    }

    public void updatePrice(String orderId) {
        // The screen is named by a class name string; buyer false opens it for the seller.
        activity.startActivity(new Intent().setClassName(activity, "main.com.jiutong.order_lib.activity.order.UpdateOrderPriceActivity")
                .putExtra("order_key", orderId).putExtra("buyer", false));
    }

    public void openUpdatePrice(String orderId) {
        updatePrice(orderId);
    }

    public void updateOrderPrice(String orderId, double price) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().updateOrderPrice(orderId, price, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                // Only the Callback constructor sets callback, and it gets true whatever the
                // reply, so it must read the response's own success.
                callback.onPriceUpdateResult(r, true);
            }
        });
    }

    /** A row of the order's history: what happened and when. */
    public View createLogView(int status, String createDT) {
        TextView v = new TextView(activity);
        // Status 4 with createDT "12:00" gives "交易成功  12:00"; status 0 or 9 gives just "  12:00".
        v.setText((status > 0 && status < LOG_TEXTS.length ? LOG_TEXTS[status] : "") + "  " + createDT);
        v.setPadding(0, 4, 0, 4);
        return v;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The price change screen has no operation result: it reloads on success. */
    private ReplyCallback operation(final boolean isDelete) {
        return new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                if (listener != null) {
                    listener.onOperateResult(r, isDelete);
                } else if (r.isSuccess()) {
                    loadOrderDetail(role, orderKey, true);
                } else {
                    activity.getActivityHelper().showResponseError(r, "请求发送失败请重试");
                }
            }
        };
    }
}
