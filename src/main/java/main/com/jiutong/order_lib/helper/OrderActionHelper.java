/*
 * Runs the four row actions of an order list: remind shipment, confirm receipt, delete and agree
 * to a refund. Each one shows the loading dialog, calls the matching app service method, and hands
 * over a callback built by reply. That callback closes the dialog and passes the raw response and
 * its success flag to the list's OrderListActionCallback, so the list decides how to refresh.
 */
package main.com.jiutong.order_lib.helper;

import android.content.Intent;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import main.com.jiutong.order_lib.presenter.ReplyCallback;
import main.com.jiutong.order_lib.view.order.OrderActionViews.OrderListActionCallback;

/** The actions of an order list row; each reports the server's answer to the list. */
public class OrderActionHelper {

    public void remindShip(AbstractBaseActivity a, String orderId, OrderListActionCallback cb) {
        a.getActivityHelper().showLoading();
        a.getAppService().remindShipment(orderId, reply(a, cb));
    }

    public void confirmReceipt(AbstractBaseActivity a, String orderId, OrderListActionCallback cb) {
        a.getActivityHelper().showLoading();
        a.getAppService().confirmReceipt(orderId, reply(a, cb));
    }

    public void deleteOrder(AbstractBaseActivity a, boolean buyerMode, String orderId, int tabNum, OrderListActionCallback cb) {
        a.getActivityHelper().showLoading();
        // The service takes a role number: 0 deletes as the buyer, 1 as the seller.
        a.getAppService().deleteOrder(buyerMode ? 0 : 1, orderId, reply(a, cb));
    }

    public void agreeRefund(AbstractBaseActivity a, String amount, String orderId, OrderListActionCallback cb) {
        a.getActivityHelper().showLoading();
        a.getAppService().agreeRefund(amount, orderId, reply(a, cb));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static ReplyCallback reply(AbstractBaseActivity a, final OrderListActionCallback cb) {
        return new ReplyCallback(a) {
            // Runs on the activity's main thread, because ReplyCallback posts it through the
            // activity's handler; a network error goes to ReplyCallback.onError instead.
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                cb.onOrderStatusChanged(r, r.isSuccess());
            }
        };
    }
}
