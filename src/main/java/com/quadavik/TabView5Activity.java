package com.quadavik;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;

/**
 * 设置
 *
 */
public final class TabView5Activity extends AbstractBaseActivity {
	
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
	 * One shared listener dispatches clicks for every settings row by view id.
	 */
	private View.OnClickListener itemClickListener = new TabView5Activity$1(this);

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate.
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

		// If the package lookup fails, the error is only logged and the version label keeps its
		// layout text.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionText.setText(getString(R.string.text_version_name, pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printStackTrace(e);
		}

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
        // The dialog only confirms the call. The actual dial goes through the helper's tel
        // listener, which receives this view with its tag_tel value.
        customerServicePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The call line is drawn at 19dp and the hours at 17dp. The first part is 16 chars
                // including both newlines and the second is 15, so the spans cover [0,16) and
                // [16,31).
                SpannableString spannableString = new SpannableString("呼叫400-555-0100\n\n"+"工作日  9:30-18:30");
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(19, true);
                AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(17, true);
                spannableString.setSpan(absoluteSizeSpan, 0, "呼叫400-555-0100\n\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(absoluteSizeSpan2, "呼叫400-555-0100\n\n".length(), ("呼叫400-555-0100\n\n"+"工作日  9:30-18:30").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                new ConfirmDialogBuilder(getMainActivity()).setMessage(spannableString).setPositiveButton(
                        getString(R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        // Passes the tapped layout v, not the dialog, so the tel listener gets the
                        // view that holds the number tag.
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
		// INVISIBLE hides the button but keeps its space, so the title stays in place.
		getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.INVISIBLE);
	}

}
