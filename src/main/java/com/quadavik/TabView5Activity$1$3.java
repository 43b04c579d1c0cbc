package com.quadavik;

import android.content.Intent;

import com.bellatro.client.android.app.mywallet.PaySettingsActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

/**
 * Pay settings check: with a pay password the pay settings open, without one the password screen
 * opens to set it first.
 */
class TabView5Activity$1$3 extends ApiCallback<ImResponse> {
    final TabView5Activity$1 listener;

    TabView5Activity$1$3(TabView5Activity$1 listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        listener.activity.getActivityHelper().showLoading();
    }

    @Override
    public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) {
        final TabView5Activity activity = listener.activity;
        if (!response.isSuccess()) {
            activity.getActivityHelper().showResponseMessage(response, activity.getString(R.string.text_load_failure));
            return;
        }
        final boolean has = response.dataObject.optBoolean("hasPassword");
        activity.getCurrentUser().hasPassword = has;
        activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(has ? new Intent(activity.getMainActivity(), PaySettingsActivity.class)
                        : new Intent(activity.getMainActivity(), PasswordActivity.class)
                                .putExtra("extra_first_setting_password_click_pay_setting", true));
            }
        });
    }

    @Override
    public void onError(Exception e) {
        listener.activity.getActivityHelper().handleException(e);
    }

    @Override
    public void onComplete() {
        listener.activity.getActivityHelper().dismissLoading();
    }
}
