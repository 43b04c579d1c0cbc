package main.com.jiutong.order_lib.view.widget;

import com.bellatro.client.android.jmessage.chat.model.ImResponse;

/** What RefundPresenter reports to the refund detail screen. */
public class PhotoPickerView {

    public interface PhotoPickerCallback {
        void onSubmitResult(ImResponse response, boolean success);

        void onDetailResult(ImResponse response, boolean success);
    }
}
