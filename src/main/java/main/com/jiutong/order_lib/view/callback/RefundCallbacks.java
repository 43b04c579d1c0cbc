package main.com.jiutong.order_lib.view.callback;

import com.bellatro.client.android.jmessage.chat.model.ImResponse;

/** What RefundPresenter reports to the refund application screen. */
public class RefundCallbacks {

    public interface ResultListener {
        void onApplyResult(ImResponse response, boolean success);

        void onApplyFinished(ImResponse response, boolean success);
    }
}
