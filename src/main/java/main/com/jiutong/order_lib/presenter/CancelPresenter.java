/*
 * Cancels one order with the chosen reason and reports the raw reply to the screen's
 * ResultListener. On success it posts an OrderChangedEvent so order lists reload, posts an
 * EventTempEntity carrying the toast text, and finishes the screen. On failure it shows the
 * server's error and the screen stays open.
 */
package main.com.jiutong.order_lib.presenter;

import android.view.View;
import android.widget.Button;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.event.OrderChangedEvent;
import main.com.jiutong.order_lib.view.callback.CancelCallbacks;

/** Cancels an unpaid order with the chosen reason; on success the lists refresh and the screen closes. */
public class CancelPresenter {
    private final AbstractBaseActivity activity;
    private final CancelCallbacks.ResultListener listener;

    public CancelPresenter(AbstractBaseActivity activity, CancelCallbacks.ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void bindButton(Button submit) {
        // The activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        submit.setOnClickListener((View.OnClickListener) activity);
    }

    public void cancelOrder(String orderKey, String reason) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().cancelOrder(orderKey, reason, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                // The listener hears every reply, before the screen is finished on success.
                listener.onCancelResult(r, r.isSuccess());
                if (r.isSuccess()) {
                    EventTempEntity e = new EventTempEntity();
                    e.toastMessage = "订单已取消";
                    EventBus.getDefault().post(new OrderChangedEvent());
                    EventBus.getDefault().post(e);
                    activity.finish();
                } else {
                    activity.getActivityHelper().showError(r, "取消订单失败");
                }
            }
        });
    }
}
