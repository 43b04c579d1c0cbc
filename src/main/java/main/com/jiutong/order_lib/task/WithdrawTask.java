/*
 * Sends one withdrawal request for a fixed amount to a bank card, showing loading until the reply
 * comes. On success it shows a toast, posts CloseEvent(9) for screens listening for that code, and
 * finishes the activity. On failure it shows the server's error and leaves the screen open for
 * another try.
 */
package main.com.jiutong.order_lib.task;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.CloseEvent;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import main.com.jiutong.order_lib.presenter.ReplyCallback;

/** Withdraws money from the wallet to a bound bank card; on success the wallet refreshes and the screen closes. */
public class WithdrawTask {
    private final AbstractBaseActivity activity;
    /**
     * The amount is kept as the entered text and sent as is.
     */
    private final String amount;
    private final long bankCardID;

    public WithdrawTask(AbstractBaseActivity activity, String amount, long bankCardID) {
        this.activity = activity;
        this.amount = amount;
        this.bankCardID = bankCardID;
    }

    public void execute() {
        activity.getActivityHelper().showLoading();
        activity.getAppService().withdraw(amount, bankCardID, new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                activity.getActivityHelper().dismissLoading();
                if (r.isSuccess()) {
                    activity.getActivityHelper().showToast("提现申请已提交");
                    EventBus.getDefault().post(new CloseEvent(9));
                    activity.finish();
                } else {
                    activity.getActivityHelper().showResponseError(r, "提现失败");
                }
            }
        });
    }
}
