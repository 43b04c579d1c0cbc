/*
 * Screen with a single pay-password entry. Its label reads the current user's hasPassword flag on
 * every resume. A tap opens PasswordActivity, and the extras tell it whether it is editing an
 * existing password or setting the first one.
 */
package com.bellatro.client.android.app.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

/** Pay settings: sets the pay password, or changes it once set. */
public class PaySettingsActivity extends AbstractBaseActivity implements View.OnClickListener {
    private TextView passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_settings);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText("支付设置");
        getNavigationBarHelper().showBackButton();
        passwordText = (TextView) findViewById(R.id.text_pay_password);
        passwordText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the label changes once PasswordActivity has saved
        // a new password.
        passwordText.setText(getCurrentUser().hasPassword ? "修改支付密码" : "设置支付密码");
    }

    @Override
    public void onClick(View v) {
        boolean has = getCurrentUser().hasPassword;
        // The two extras are always opposite: with a password, is_edit is true and the
        // first-setting flag is false; without one, it is the reverse.
        startActivity(new Intent(this, PasswordActivity.class).putExtra("is_edit", has)
                .putExtra("extra_first_setting_password_click_pay_setting", !has));
    }
}
