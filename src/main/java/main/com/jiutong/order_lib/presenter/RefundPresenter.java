/*
 * Serves two refund screens: the application screen passes a ResultListener, the detail screen a
 * PhotoPickerCallback. Only the methods that report to the listener that was given may be called,
 * since the other field stays null. applyRefund reports to the application listener;
 * loadRefundDetail and agreeRefund report to the detail listener. Each reply reaches its listener
 * on the main thread through ReplyCallback.
 */
package main.com.jiutong.order_lib.presenter;

import android.content.Intent;
import android.view.View;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import org.json.JSONArray;

import main.com.jiutong.order_lib.view.callback.RefundCallbacks;
import main.com.jiutong.order_lib.view.widget.PhotoPickerView;

/** Refund calls: apply (buyer), load the request and agree to it (seller). */
public class RefundPresenter {
    private final AbstractBaseActivity activity;
    private RefundCallbacks.ResultListener applyListener;
    private PhotoPickerView.PhotoPickerCallback detailListener;

    public RefundPresenter(AbstractBaseActivity activity, RefundCallbacks.ResultListener listener) {
        this.activity = activity;
        applyListener = listener;
    }

    public RefundPresenter(AbstractBaseActivity activity, PhotoPickerView.PhotoPickerCallback listener) {
        this.activity = activity;
        detailListener = listener;
    }

    /** The screen itself handles the clicks. */
    public void bindViews(View... views) {
        for (View v : views) {
            // Every view must be non-null, as there is no null check here, and the activity must
            // implement View.OnClickListener.
            v.setOnClickListener((View.OnClickListener) activity);
        }
    }

    public void bindButtons(View... views) {
        bindViews(views);
    }

    public void applyRefund(String orderKey, String price, int refundType, String reason, JSONArray pics, int goodStatus) {
        // No progress is shown here, but both the reply and a network error hide it.
        activity.getAppService().applyRefund(orderKey, price, refundType, goodStatus, reason, pics, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().hideProgress();
                applyListener.onApplyResult(r, r.isSuccess());
            }

            @Override
            public void onError(Exception e) {
                activity.getActivityHelper().hideProgress();
                // super.onError also closes the loading dialog and shows the exception.
                super.onError(e);
            }
        });
    }

    public void loadRefundDetail(String orderKey) {
        activity.getAppService().getRefundDetail(orderKey, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                detailListener.onDetailResult(r, r.isSuccess());
            }
        });
    }

    public void agreeRefund(String amount, String orderKey) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().agreeRefund(amount, orderKey, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                // The loading dialog shown above is not closed here, so the detail screen must
                // close it.
                detailListener.onSubmitResult(r, r.isSuccess());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
