/*
 * Settings screen: shows the app version and a list of entries, and sends the taps of eight of
 * them through one SettingsClickListener that switches on the view id. The customer service entry
 * asks for confirmation in a dialog before handing the tap to the helper's tel listener. The pay
 * entry asks the server through PaySettingsCallback whether a pay password exists, then opens the
 * pay settings or the password screen. The update entry spins an icon and calls checkUpdate with
 * UpdateCheckCallback, which stores the reply and posts UpdateDecision to show an update dialog or
 * a toast. Logout asks for confirmation, then LogoutConfirmListener clears the session and opens
 * the entry screen.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.quadavik.app.reg.Index2Activity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.mywallet.PaySettingsActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;

import java.io.File;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

import org.json.JSONObject;

/**
 * 设置
 *
 */
public final class TabView5Activity extends AbstractBaseActivity {
	
	/**
	 * SettingsClickListener reads this field and passes it as the clicked view to the helper's
	 * feedback listener.
	 */
	View feedbackView;
	private View paySettingsView;
	private View changePasswordView;
	private View logoutView;
	private View messageSettingView;
	private View privateSettingView;
	private View checkUpdateView;
	private View customerServicePhoneLayout;
	private View userInfoSettingView;
	private TextView versionText;
	/**
	 * One listener serves eight entries. It is built during field initialisation with this
	 * activity, before onCreate looks up any views; its constructor only stores the activity and
	 * creates the pay callback.
	 */
	private View.OnClickListener itemClickListener = new SettingsClickListener(this);

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so the base class can already find its
		// views.
		super.setContentView(R.layout.tab_view_5);
		super.onCreate(savedInstanceState);
		feedbackView = findViewById(R.id.feedback);
		paySettingsView = findViewById(R.id.pay_settings);
		changePasswordView = findViewById(R.id.change_password);
		checkUpdateView = findViewById(R.id.check_update);
		messageSettingView = findViewById(R.id.message_setting);
		privateSettingView = findViewById(R.id.private_setting);
		logoutView = findViewById(R.id.logout);
		customerServicePhoneLayout = findViewById(R.id.customer_service_phone_layout);
		userInfoSettingView = findViewById(R.id.user_info_setting);
		versionText = (TextView) findViewById(R.id.text_version);

		// The version name comes from the package manager. If the package cannot be found, the
		// error is only logged and the version text keeps its value from the layout.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionText.setText(getString(R.string.text_version_name, pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printStackTrace(e);
		}

		// All eight entries share itemClickListener, which tells them apart by view id, so any new
		// entry also needs its own case there.
		paySettingsView.setOnClickListener(itemClickListener);
		feedbackView.setOnClickListener(itemClickListener);
		changePasswordView.setOnClickListener(itemClickListener);
		checkUpdateView.setOnClickListener(itemClickListener);
		messageSettingView.setOnClickListener(itemClickListener);
		privateSettingView.setOnClickListener(itemClickListener);
		logoutView.setOnClickListener(itemClickListener);
		userInfoSettingView.setOnClickListener(itemClickListener);

        /* 联系客服 */
        customerServicePhoneLayout.setTag(R.id.tag_tel, getString(R.string.text_customer_service_phone_number));
        // The number is stored as the layout's R.id.tag_tel tag before the listener is set,
        // because the OK button passes this layout on to the helper's tel listener.
        customerServicePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SpannableString spannableString = new SpannableString("呼叫400-555-0100\n\n"+"工作日  9:30-18:30");
                // Sizes are in dp because of the true flag. The call line with its two newlines is
                // 16 characters, so the first span covers indices 0 to 16 at 19 dp; the
                // 15-character hours line covers 16 to 31 at 17 dp. SPAN_EXCLUSIVE_EXCLUSIVE keeps
                // text added at either edge out of a span.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(19, true);
                AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(17, true);
                spannableString.setSpan(absoluteSizeSpan, 0, "呼叫400-555-0100\n\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(absoluteSizeSpan2, "呼叫400-555-0100\n\n".length(), ("呼叫400-555-0100\n\n"+"工作日  9:30-18:30").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                new ConfirmDialogBuilder(getMainActivity()).setMessage(spannableString).setPositiveButton(
                        getString(R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        // Only OK reaches the tel listener, and it receives the clicked layout as
                        // its view.
                        getActivityHelper().telClickListener.onClick(v);
                            }
                        }
                ).setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        });

		getNavigationBarHelper().titleText.setText(R.string.text_setting);
		getNavigationBarHelper().initDefaultControls();
		// This runs after initDefaultControls, so it is the last setting applied. INVISIBLE hides
		// the right text button while keeping its space in the bar.
		getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.INVISIBLE);
	}

    /**
     * Routes the taps of the settings entries by view id and holds the activity that every nested
     * callback and dialog reaches through listener.activity. One PaySettingsCallback is made here
     * and reused for every pay settings tap.
     */
    static class SettingsClickListener implements View.OnClickListener {

        final TabView5Activity activity;
        private final ApiCallback<ImResponse> payClickListener;

        SettingsClickListener(TabView5Activity activity) {
            this.activity = activity;
            payClickListener = new PaySettingsCallback(this);
        }

        /**
         * 修改密码
         */
        void onChangePasswordClick() {
            // Two analytics events are recorded before the password change screen opens, one with
            // the activity as context and one with the main activity.
            EventTracker.trackEvent(activity, "ChangePassword");
            EventTracker.trackEvent(activity.getMainActivity(), "Me_Setup_ChangePassword_v1635", "我_设置_点击修改密码");
            activity.startActivity(new Intent(activity.getMainActivity(), ChangePasswordActivity.class));
        }

        /**
         * 检查更新
         */
        void onCheckUpdateClick() {
            EventTracker.trackEvent(activity, "CheckForUpdates");
            // The rotation started here keeps running until UpdateCheckCallback.onComplete clears
            // it.
            activity.findViewById(R.id.ic_check_update).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.circle_rotate));
            activity.getAppService().checkUpdate(true, new UpdateCheckCallback(this));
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
            // Logout proceeds only through the positive button; no negative button is set on this
            // dialog.
            new ConfirmDialogBuilder(activity.getMainActivity()).setMessage(R.string.comfirm_are_you_sure_logout)
                    .setPositiveButton(R.string.text_ok, new LogoutConfirmListener(this)).show();
        }

        void onUserInfoClick() {
            Intent intent = new Intent(activity.getMainActivity(), MePersonalInformationEditActivity.class);
            activity.startActivity(intent);
        }

        @Override
        public void onClick(View view) {
            // Unknown ids fall to default and do nothing, so a view given this listener without a
            // case here does nothing when tapped.
            int resId = view.getId();
            switch (resId) {
                case R.id.user_info_setting:
                    onUserInfoClick();
                    break;
                case R.id.feedback:
                    // Feedback goes to the helper's shared listener, with feedbackView as the
                    // clicked view.
                    activity.getActivityHelper().feedbackClickListener.onClick(activity.feedbackView);
                    break;
                case R.id.pay_settings:
                    EventTracker.trackEvent(activity.getMainActivity(), "Me_Setting_PaymentSettingClick_V180", "我_设置_点击支付设置");
                    // The pay entry first asks the server through checkPaySettings;
                    // PaySettingsCallback decides which screen opens.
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

    /**
     * Reply of the manual update check: keeps the server's three fields and lets UpdateDecision
     * decide on the UI thread. The check icon stops spinning when the call ends.
     */
    static class UpdateCheckCallback extends ApiCallback<JSONObject> {
        final SettingsClickListener listener;
        /**
         * Filled in onFinish and read later by UpdateDecision; each is left empty when the reply
         * lacks it.
         */
        String updateDetail, downloadUrl, latestVersion;

        UpdateCheckCallback(SettingsClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
            // A reply without a Result object falls back to an empty object, so all three fields
            // end up empty and UpdateDecision shows the up-to-date toast.
            JSONObject r = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
            updateDetail = JSONUtils.getString(r, "updateDetail", "");
            downloadUrl = JSONUtils.getString(r, "downloadUrl", "");
            latestVersion = JSONUtils.getString(r, "latestVersion", "");
            // The decision is posted to the activity's handler, so the dialog or the toast is
            // built on that handler's thread.
            listener.activity.mHandler.post(new UpdateDecision(this));
        }

        @Override
        public void onError(Exception e) {
            // On error no decision is posted, so neither the dialog nor the toast appears; the
            // helper reports the exception.
            listener.activity.getActivityHelper().handleException(e);
        }

        @Override
        public void onComplete() {
            // Posted to the handler because it touches the icon view.
            listener.activity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.activity.findViewById(R.id.ic_check_update).clearAnimation();
                }
            });
        }
    }

    /** "Install/update now": opens the installer already downloaded for that version, else the download link. */
    static class UpdateNowListener implements DialogInterface.OnClickListener {
        final UpdateDecision decision;
        /**
         * checkInstalled takes a float, so this double is narrowed before the lookup.
         */
        final double latestVersion;

        UpdateNowListener(UpdateDecision decision, double latestVersion) {
            this.decision = decision;
            this.latestVersion = latestVersion;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            TabView5Activity activity = decision.callback.listener.activity;
            // A returned File is an installer already on disk for this version and is opened with
            // the package archive MIME type. A null result falls back to viewing downloadUrl.
            File apk = DialogListeners.checkInstalled(activity.getMainActivity(), (float) latestVersion);
            Intent intent = apk != null
                    ? new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(decision.callback.downloadUrl));
            activity.getMainActivity().startActivity(intent);
            dialog.dismiss();
        }
    }

    /** "Next time": closes the update offer. */
    static class NextTimeListener implements DialogInterface.OnClickListener {
        final UpdateDecision decision;
        final double latestVersion;

        NextTimeListener(UpdateDecision decision, double latestVersion) {
            this.decision = decision;
            this.latestVersion = latestVersion;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the logout once the user confirms. The order is: third-party logins, then the stored
     * user, message state, login info and chat account, and last the screens.
     */
    static class LogoutConfirmListener implements DialogInterface.OnClickListener {
        final SettingsClickListener listener;

        LogoutConfirmListener(SettingsClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 清除第三方登录信息
            WeiboConnect.clear(listener.activity.getMainActivity(), listener.activity.getCurrentUser().uid);
            LinkedInConnect.clear(listener.activity.getMainActivity(), listener.activity.getCurrentUser().uid);
            TencentQQConnect.clear(listener.activity.getMainActivity(), listener.activity.getCurrentUser().uid);
            // 清除当前登录用户信息
            User currentUser = listener.activity.getCurrentUser();
            // The logout time and isLogin = false are set on the current user, then save() stores
            // the changed user.
            currentUser._readLogoutExitTime = System.currentTimeMillis();
            currentUser.isLogin = false;
            currentUser.save();

            // The message cache is emptied and the poller stopped. After that, the new message and
            // notice counts are set to 0.
            listener.activity.getMessageCentre().getMessageCache().clear();
            listener.activity.getMessageCentre().getMessagePoller().stop();

            listener.activity.getAppService().setLoginInfo(null);

            listener.activity.getMessageCentre().setNewMessageCount(0);
            listener.activity.getMessageCentre().setNewNoticeCount(0);

            UserSharedPrefferencesConstant.cleanInstanct();
            // clear jpush chat account
            ChatAccountHelper.clearAccount(listener.activity.getRmtApplication());

            EventTracker.trackEvent(listener.activity, "SignOut");

            // The entry screen is started before MainActivity and this screen are finished.
            listener.activity.startActivity(new Intent(listener.activity.getMainActivity(), Index2Activity.class));

            // The static MainActivity.instance is finished only when it is present and not already
            // finishing. It is then cleared in every case, so no later code reaches the old
            // instance.
            if (MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                MainActivity.instance.finish();
            }
            MainActivity.instance = null;
            listener.activity.finish();
        }
    }

    /**
     * Pay settings check: with a pay password the pay settings open, without one the password screen
     * opens to set it first.
     */
    static class PaySettingsCallback extends ApiCallback<ImResponse> {
        final SettingsClickListener listener;

        PaySettingsCallback(SettingsClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() {
            // A loading indicator shows for the whole request, and onComplete dismisses it.
            listener.activity.getActivityHelper().showLoading();
        }

        @Override
        public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) {
            final TabView5Activity activity = listener.activity;
            // A failed response shows its own message, or the load-failure text, and returns, so
            // no screen opens.
            if (!response.isSuccess()) {
                activity.getActivityHelper().showResponseMessage(response, activity.getString(R.string.text_load_failure));
                return;
            }
            // optBoolean gives false when hasPassword is missing, so such a reply leads to the
            // password screen. Example: {"hasPassword":true} stores true on the current user and
            // opens PaySettingsActivity.
            final boolean has = response.dataObject.optBoolean("hasPassword");
            activity.getCurrentUser().hasPassword = has;
            // The screen is started from the handler. In the false case, the intent also carries
            // extra_first_setting_password_click_pay_setting set to true.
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

    /**
     * Decides whether the reply offers a newer version, then shows either the update dialog or the
     * up-to-date toast; it runs on the handler posted by UpdateCheckCallback.
     */
    static class UpdateDecision implements Runnable {
        final UpdateCheckCallback callback;

        UpdateDecision(UpdateCheckCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean needUpdate = false;
            // All three fields must be non-empty; otherwise needUpdate stays false and only the
            // toast appears.
            if (StringUtils.isNotEmpty(callback.updateDetail) && StringUtils.isNotEmpty(callback.downloadUrl) && StringUtils.isNotEmpty(callback.latestVersion)) {
                double latestVersion = 0;
                try {
                    // Both versions are parsed as doubles and compared as numbers. Example: server
                    // 1.8 against local 1.7 makes needUpdate true. If either value fails to parse,
                    // the exception is swallowed and needUpdate stays false.
                    latestVersion = Double.valueOf(callback.latestVersion);
                    needUpdate = (latestVersion > Double.valueOf(ServiceManager.latestVersion));
                } catch (Exception ignore) {
                }

                if (needUpdate) {
                    // Back and outside taps cannot cancel the dialog, so only one of its two
                    // buttons closes it. The positive label says install when checkInstalled finds
                    // a downloaded installer, and update otherwise.
                    new ConfirmDialogBuilder(callback.listener.activity.getMainActivity())
                            .setMessage(callback.updateDetail).setNegativeButton(R.string.text_till_the_next_time, new NextTimeListener(this, latestVersion))
                            .setPositiveButton(DialogListeners.checkInstalled(callback.listener.activity.getMainActivity(), (float) latestVersion) != null ?
                                            R.string.text_install_now_more : R.string.text_update_now_more,
                                    new UpdateNowListener(this, latestVersion)).setCancelable(false).show();
                }
            }
            // Reached when a field is missing, when a version fails to parse, or when the server
            // version is not newer.
            if (!needUpdate) {
                Toast.makeText(callback.listener.activity.getMainActivity(),
                        R.string.text_cureent_app_is_lastest_version,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
