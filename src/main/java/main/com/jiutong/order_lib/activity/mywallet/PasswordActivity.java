/*
 * Sets a new payment password or changes an existing one through a PasswordInputView whose
 * completed entry arrives in submitPassword. submitPassword steps through a small state machine
 * kept in needCheckOld, oldPassword, firstPassword, isConfirming and firstInput. In edit mode the
 * old password is verified on the server, then the new one is entered twice; in set mode it is
 * sent at once or, with pay settings enabled, confirmed by a second entry. Replies arrive in
 * PasswordRequestCallback: requestType 0 handles the check, 1 the save, after which the activity
 * finishes with RESULT_OK.
 */
package main.com.jiutong.order_lib.activity.mywallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.mywallet.PaySettingsActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import main.com.jiutong.order_lib.view.PasswordInputView;

/**
 * 设置密码页
 * 
 */
public class PasswordActivity extends AbstractBaseActivity implements PasswordInputView.PasswordListener {

    /**
     * Static, so shared by all instances; onCreate overwrites both from the launching intent, and
     * a successful save uses them to choose the screen to return to.
     */
    public static boolean isFirstSettingFromWallet = false;
    public static boolean isFirstSettingFromPaySettings = false;
    private PasswordInputView passwordInputView;
    private TextView titleTextView;

    private String firstPassword;
    private String oldPassword;
    private boolean isEdit;
    /**
     * Stays true until the server accepts the old password, so every edit-mode submit goes to
     * checkPassword until then.
     */
    private boolean needCheckOld = true;
    /**
     * Confirmation step in set mode with pay settings enabled; it is not reset on a mismatch, so
     * later entries are compared with the same firstInput.
     */
    private boolean isConfirming = false;
    private String firstInput;
    private String secondInput;

    private void initViews() {
        if (isEdit) {
            getNavigationBarHelper().titleView.setText(R.string.edit_setting_password);
        } else {
            getNavigationBarHelper().titleView.setText(R.string.setting_password);
        }
        getNavigationBarHelper().showBackButton();
        if(getNavigationBarHelper().rightButton != null) {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
        passwordInputView = (PasswordInputView) findViewById(R.id.passwordInputView);
        passwordInputView.setPasswordListener(this);
        titleTextView = (TextView) findViewById(R.id.password_title_tv);
        if (isEdit) {
            titleTextView.setText(R.string.check_password_desc);
        }
        showKeyboard();
    }

    public void showKeyboard() {
        // Shows the soft keyboard on the input view after a 500 ms delay through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) passwordInputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInputView, 0);
            }
        }, 500L);
    }

    private class PasswordRequestCallback extends ApiCallback {
        private int requestType;

        public PasswordRequestCallback(int requestType) {
            this.requestType = requestType;
        }

        public void handleResponse(final ImResponse response, ServiceCallback.RequestInfo requestInfo) throws Exception {
            super.onFinish(response, requestInfo);
            getActivityHelper().dismissLoadingDialog();

            switch (requestType) {
            case 0:
                // A failed check shows the server message, but the input is still cleared for a
                // retry; only success clears needCheckOld and moves the prompt on to the new
                // password.
                if (!response.isSuccess()) {
                    getActivityHelper().showToastMessage(response.message);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()){
                            needCheckOld = false;
                            titleTextView.setText(R.string.setting_password_desc);
                        }
                        passwordInputView.setText("");
                        getActivityHelper().hideSoftInput(passwordInputView);
                    }
                });
                // Its 500 ms delay lets the posted runnable hide the keyboard first, then reopens
                // it for the next entry.
                showKeyboard();
                break;
            case 1:
                if (!response.isSuccess()) {
                    getActivityHelper().showToastMessage(response.message);
                    // On a failed save the screen stays open with the server message.
                    return;
                } else {
                    getActivityHelper().showToast(R.string.setting_password_success);
                    // For a first-time password the user is marked as having one and the wallet
                    // screen, preferred when both flags are set, or pay settings is brought back
                    // with FLAG_ACTIVITY_CLEAR_TOP.
                    if (isFirstSettingFromWallet || isFirstSettingFromPaySettings){
                        getCurrentUser().setHasPassword(true);
                        Intent intent;
                        if (isFirstSettingFromWallet){
                            intent = new Intent(PasswordActivity.this, MyWalletActivity.class);
                        }else{
                            intent = new Intent(PasswordActivity.this, PaySettingsActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    Intent intent = new Intent();
                    // The extra is always true here, since failures returned above.
                    intent.putExtra("setting_pwd_is_success", response.isSuccess());
                    setResult(Activity.RESULT_OK, intent);
                    PasswordActivity.this.finish();
                }
                break;
            }
        }

        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            getActivityHelper().dismissLoadingDialog();
        }

        @Override
        public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
            handleResponse((ImResponse) o, requestInfo);
        }
    }

    @Override
    public void submitPassword() {
        // First edit-mode submit: keep the entry as oldPassword so the new password can be
        // compared with it, and ask the server to verify it.
        if (isEdit && needCheckOld) {
            oldPassword = passwordInputView.getText().toString();
            getActivityHelper().showLoadingDialog();
            getAppService().checkPassword(passwordInputView.getText().toString(), new PasswordRequestCallback(0));
            return;
        } else if (TextUtils.isEmpty(firstPassword)) {
            // Outside edit mode oldPassword is never set, so this branch always accepts the entry;
            // in edit mode an entry equal to the old password is rejected with a prompt to choose
            // another.
            if (TextUtils.isEmpty(oldPassword) || !oldPassword.equals(passwordInputView.getText().toString())){
                if (isEdit){
                    firstPassword = passwordInputView.getText().toString();
                    passwordInputView.setText("");
                    titleTextView.setText(R.string.setting_password_again_desc);
                } else {
                    // With pay settings enabled the first entry is kept in firstInput and must be
                    // repeated; a mismatch clears the input and waits for another second entry.
                    if (ServiceManager.isPaySettingsEnabled()) {
                        if (!isConfirming) {
                            firstInput = passwordInputView.getText().toString();
                            passwordInputView.setText("");
                            titleTextView.setText(R.string.setting_password_confirm);
                            getActivityHelper().showToast(R.string.setting_password_again_desc);
                            isConfirming = true;
                        } else {
                            secondInput = passwordInputView.getText().toString();
                            if (firstInput.equals(secondInput)) {
                                getActivityHelper().showLoadingDialog();
                                getAppService().setPassword(secondInput, new PasswordRequestCallback(1));
                            } else {
                                getActivityHelper().showToast(R.string.setting_password_error);
                                passwordInputView.setText("");
                            }
                        }
                    } else {
                        getActivityHelper().showLoadingDialog();
                        getAppService().setPassword(passwordInputView.getText().toString(), new PasswordRequestCallback(1));
                    }
                }
            } else {
                titleTextView.setText(R.string.setting_password_old_new);
                passwordInputView.setText("");
            }
            return;
        } else if (!firstPassword.equals(passwordInputView.getText().toString())) {
            getActivityHelper().showToast(R.string.password_diff);
            // Resetting to an empty string makes TextUtils.isEmpty treat it as unset, so the next
            // submit starts over as a first entry.
            firstPassword = "";
            passwordInputView.setText("");
            titleTextView.setText(R.string.setting_password_desc);
            return;
        } else {
            getActivityHelper().showLoadingDialog();
            getAppService().setPassword(passwordInputView.getText().toString(), new PasswordRequestCallback(1));
        }

    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_password);
        super.onCreate(savedInstanceState);
        // Extras are read before initViews, which needs isEdit to choose the titles.
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        isFirstSettingFromWallet = getIntent().getBooleanExtra("extra_first_setting_password_click_wallet", false);
        isFirstSettingFromPaySettings = getIntent().getBooleanExtra("extra_first_setting_password_click_pay_setting", false);
        initViews();
    }
}
