package main.com.jiutong.order_lib.presenter;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;

/** Hands a reply to the screen on its main thread; a network error closes the loading dialog and is shown. */
public abstract class ReplyCallback extends ApiCallback<ImResponse> {
    protected final AbstractBaseActivity activity;

    public ReplyCallback(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    protected abstract void onReply(ImResponse response);

    @Override
    public void onFinish(final ImResponse response, RequestInfo info) {
        activity.mHandler.post(new Runnable() {
            public void run() {
                onReply(response);
            }
        });
    }

    @Override
    public void onError(Exception e) {
        activity.getActivityHelper().dismissLoading();
        activity.getActivityHelper().handleException(e);
    }
}
