/*
 * Declares the callbacks an order list implements to receive the replies of row actions.
 */
package main.com.jiutong.order_lib.view.order;

import com.bellatro.client.android.jmessage.chat.model.ImResponse;

/** What OrderActionHelper reports to an order list. */
public class OrderActionViews {

    public interface OrderListActionCallback {
        /**
         * flag carries the reply's own success flag.
         */
        void onOrderStatusChanged(ImResponse response, boolean flag);

        void onOrderActionFinished(ImResponse response, boolean flag);
    }
}
