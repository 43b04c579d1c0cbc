package com.quadavik;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;

/**
 * Click dispatcher for the settings rows, keyed by view id. Unlisted ids do nothing; the service
 * phone row has its own listener.
 */
class TabView5Activity$1 implements View.OnClickListener {

    final TabView5Activity activity;
    private final ApiCallback<ImResponse> payClickListener;

    TabView5Activity$1(TabView5Activity activity) {
        this.activity = activity;
        // One pay settings callback is created here and reused for every check.
        payClickListener = new TabView5Activity$1$3(this);
    }

    /**
     * 修改密码
     */
    void onChangePasswordClick() {
        // Two analytics events are sent for the same click.
        EventTracker.trackEvent(activity, "ChangePassword");
        EventTracker.trackEvent(activity.getMainActivity(), "Me_Setup_ChangePassword_v1635", "我_设置_点击修改密码");
        activity.startActivity(new Intent(activity.getMainActivity(), ChangePasswordActivity.class));
    }

    /**
     * 检查更新
     */
    void onCheckUpdateClick() {
        EventTracker.trackEvent(activity, "CheckForUpdates");
        // The icon spins while the update check runs.
        activity.findViewById(R.id.ic_check_update).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.circle_rotate));
        activity.getAppService().checkUpdate(true, new TabView5Activity$1$1(this));
    }

    /**
     * 新消息通知
     */
    void onMessagePushClick() {
        EventTracker.trackEvent(activity.getMainActivity(), "Me_Setup_NewNotice_v1635", "我_设置_点击新消息通知");
        activity.startActivity(new Intent(activity.getMainActivity(), MessagePushSettingActivity.class));
    }

    /**
     * 点击隐私
     */
    void onPrivacyClick() {
        EventTracker.trackEvent(activity.getMainActivity(), "Me_Setup_Privacy_v1635", "我_设置_点击隐私设置");
        activity.startActivity(new Intent(activity.getMainActivity(), PrivacySettingActivity.class));
    }

    /**
     * 退出
     */
    void onLogoutClick() {
        EventTracker.trackEvent(activity.getMainActivity(), "Me_Setup_Signout_v1635", "我_设置_点击退出登录");
        // Only an OK button is set, so logout runs only on OK.
        new ConfirmDialogBuilder(activity.getMainActivity()).setMessage(R.string.comfirm_are_you_sure_logout)
                .setPositiveButton(R.string.text_ok, new TabView5Activity$1$2(this)).show();
    }

    void onUserInfoClick() {
        Intent intent = new Intent(activity.getMainActivity(), MePersonalInformationEditActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.user_info_setting:
                onUserInfoClick();
                break;
            case R.id.feedback:
                // Reuses the helper's shared feedback listener, passing it the feedback row.
                activity.getActivityHelper().feedbackClickListener.onClick(activity.feedbackView);
                break;
            case R.id.pay_settings:
                EventTracker.trackEvent(activity.getMainActivity(), "Me_Setting_PaymentSettingClick_V180", "我_设置_点击支付设置");
                // The outcome is handled asynchronously in payClickListener.
                activity.getAppService().checkPaySettings(payClickListener);
                break;
            case R.id.change_password:
                onChangePasswordClick();
                break;
            case R.id.message_setting:
                onMessagePushClick();
                break;
            case R.id.private_setting:
                onPrivacyClick();
                break;
            case R.id.check_update:
                onCheckUpdateClick();
                break;
            case R.id.logout:
                onLogoutClick();
                break;
            default:
                break;
        }
    }
}
