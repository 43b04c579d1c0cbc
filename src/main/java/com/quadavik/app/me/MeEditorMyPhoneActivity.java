/*
 * Reuses a one-input layout and inserts a send-code button and a code field into it at runtime. On
 * submit the number must pass isValidMobile, and only a code accepted by verifyCode leads on to
 * the save. Account mode calls changeAccount, and any other mode calls saveUserProfile. Each path
 * finishes from the handler by posting its own callback, whose run closes the screen. On error the
 * screen stays open.
 */
package com.quadavik.app.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.util.InputValidator;
import com.quadavik.R;
import com.quadavik.event.PhoneEditedEvent;

/**
 * Edits my mobile number (a button texts a code to the number typed; the number is saved once the code typed below
 * checks); with "extra_booleanPostEventBusAtEditOk" a saved number is told by PhoneEditedEvent. With
 * "extra_change_account" it changes the login account and returns RESULT_OK.
 */
public class MeEditorMyPhoneActivity extends AbstractBaseActivity {

    /**
     * The number being edited; the send-code listener is given it as well as the submit handler.
     */
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_edit_group_desc);
        super.onCreate(savedInstanceState);
        // Opened for request 236 (after the password check) it changes the login account instead.
        final boolean changeAccount = getIntent().getBooleanExtra("extra_change_account", false);
        getNavigationBarHelper().titleView.setText(changeAccount ? R.string.text_me_change_register_account : R.string.text_profile_label_mobile);
        getNavigationBarHelper().showBackButton();
        input = (EditText) findViewById(R.id.input);
        // Account mode starts from the login account, any other mode from the mobile number.
        input.setText(changeAccount ? getCurrentUser().account : getCurrentUser().mobilePhone);
        // The button goes in at index 2 of the input's parent and the code field at index 3, just
        // after it.
        Button sendCode = new Button(this);
        sendCode.setText(R.string.text_send_validate_code);
        ((ViewGroup) input.getParent()).addView(sendCode, 2);
        final DialogListeners dialogListeners = new DialogListeners(this, getMainActivity());
        // The same listener is later passed to verifyCode, linking the check to the code this
        // button sent.
        final View.OnClickListener validateCode = dialogListeners.newValidateCodeClickListener(sendCode, input);
        sendCode.setOnClickListener(validateCode);
        final EditText code = new EditText(this);
        code.setHint(R.string.text_input_your_validate_code);
        ((ViewGroup) input.getParent()).addView(code, 3);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = input.getText().toString().trim();
                if (!InputValidator.isValidMobile(phone)) {
                    getActivityHelper().showToast(R.string.text_me_input_correct_mobile_phone);
                    return;
                }
                // The code texted to the number is checked first in both modes: a right one makes that number my mobile, then
                // it becomes the login account or is saved.
                dialogListeners.verifyCode(validateCode, code.getText().toString().trim(), new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().showProgressDialog(R.string.jmessage_chat_text_submiting);
                        if (changeAccount) {
                            getAppService().changeAccount(phone, new ApiCallback<Object>() {
                                @Override
                                public void onFinish(Object result, ServiceCallback.RequestInfo info) {
                                    // The local account changes only after the server accepts it,
                                    // and is then saved.
                                    getCurrentUser().account = phone;
                                    getCurrentUser().save();
                                    setResult(RESULT_OK);
                                    // Posting this callback runs run on the handler, which
                                    // finishes after RESULT_OK is set.
                                    mHandler.post(this);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // On error no result is set and the screen stays open with its
                                    // input.
                                    getActivityHelper().handleException(e);
                                }

                                @Override
                                public void onComplete() {
                                    // In this mode the dialog is closed in onComplete, not in
                                    // onFinish or onError.
                                    getActivityHelper().dismissProgressDialog();
                                }

                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            return;
                        }
                        // Reached only outside account mode, because the account branch returns.
                        getAppService().saveUserProfile(false, new ApiCallback<Object>() {
                            @Override
                            public void onFinish(Object result, ServiceCallback.RequestInfo info) {
                                getActivityHelper().dismissProgressDialog();
                                getCurrentUser().save();
                                // The event is posted only when the caller asked for it; otherwise
                                // the screen just closes.
                                if (getIntent().getBooleanExtra("extra_booleanPostEventBusAtEditOk", false)) {
                                    EventBus.getDefault().post(new PhoneEditedEvent());
                                }
                                mHandler.post(this);
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().dismissProgressDialog();
                                getActivityHelper().handleException(e);
                            }

                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }
}
