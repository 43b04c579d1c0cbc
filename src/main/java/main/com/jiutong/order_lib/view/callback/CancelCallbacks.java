package main.com.jiutong.order_lib.view.callback;

import com.bellatro.client.android.jmessage.chat.model.ImResponse;

/** What CancelPresenter reports to the cancel order screen. */
public class CancelCallbacks {

    public interface ResultListener {
        void onCancelResult(ImResponse response, boolean success);

        void onReasonsLoaded(ImResponse response, boolean success);
    }
}
