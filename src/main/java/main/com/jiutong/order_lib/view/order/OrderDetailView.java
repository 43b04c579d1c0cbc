package main.com.jiutong.order_lib.view.order;

import com.bellatro.client.android.jmessage.chat.model.ImResponse;

/** What OrderDetailPresenter reports to the order detail and price change screens. */
public class OrderDetailView {

    /** The order detail screen. */
    public interface Listener {
        void onLoadResult(ImResponse response, boolean clearData);

        void onOperateResult(ImResponse response, boolean isDelOrder);
    }

    /** The price change screen. */
    public interface Callback {
        void onPriceUpdateResult(ImResponse response, boolean isRefresh);

        void onOrderLoaded(ImResponse response, boolean isRefresh);
    }
}
