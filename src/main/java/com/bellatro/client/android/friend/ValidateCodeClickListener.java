/*
 * Sends a validation code to the number typed in a field when the button is tapped, and checks a
 * code the user enters. Both requests go through the service, with SendCodeCallback and
 * VerifyCodeCallback handling the replies. Only onClick sets mobileNo, so verifyCode must come
 * after a tap. The success and failure actions are built once in the constructor.
 */
package com.bellatro.client.android.friend;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.client.android.util.InputValidator;

/**
 * 验证码输入框专用事件监听器
 */
class ValidateCodeClickListener implements View.OnClickListener {
    final DialogListeners dialogListeners;
    final Button sendButton;
    final EditText codeInput;

    final Runnable successCallback;
    final Runnable failureCallback;

    EditText inputView;
    String mobileNo;
    String pendingCode;
    /** Runs after a right code has made the number my mobile (set by DialogListeners.verifyCode). */
    Runnable verifiedAction;

    ValidateCodeClickListener(DialogListeners dialogListeners, Button sendButton, EditText codeInput) {
        this.dialogListeners = dialogListeners;
        this.sendButton = sendButton;
        this.codeInput = codeInput;

        this.successCallback = new VerifySuccessAction(this);

        this.failureCallback = new VerifyFailureAction(this);
    }

    void sendValidateCode() {
        dialogListeners.showProgress(R.string.text_sending_validate_code);
        // 手机号使用类型 2，其余使用类型 1
        int code = 1;
        if (InputValidator.isMobileNumber(mobileNo)) {
            code = 2;
        }
        dialogListeners.getService().sendValidateCode(code, mobileNo, new SendCodeCallback(this));
    }

    void verifyCode(String inputValidateCode) {
        dialogListeners.getService().checkValidateCode(inputValidateCode, mobileNo,
            new VerifyCodeCallback(this));
    }

    @Override
    public void onClick(View v) {
        // The number is read again on every tap, replacing any earlier one that verifyCode would
        // otherwise use.
        mobileNo = codeInput.getText().toString();
        sendValidateCode();

    }

}
