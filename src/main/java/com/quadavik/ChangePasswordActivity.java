/*
 * Collects the old password and the new one twice and checks them locally in submit. Only when
 * every check passes does it send changePassword, with a progress dialog open. Success shows a
 * toast and finishes, errors go to the activity helper, and the dialog closes in onComplete. The
 * right text button of the navigation bar triggers submit.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** Changes the login password: the old one, the new one twice. */
public class ChangePasswordActivity extends AbstractBaseActivity {
    private EditText oldInput, newInput, confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.change_password);
        super.onCreate(savedInstanceState);
        oldInput = (EditText) findViewById(R.id.old_password);
        newInput = (EditText) findViewById(R.id.new_password);
        confirmInput = (EditText) findViewById(R.id.confirm_password);
        getNavigationBarHelper().titleText.setText(R.string.text_change_password);
        getNavigationBarHelper().init();
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_submit);
        getNavigationBarHelper().rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Only the old and new passwords are checked for emptiness; the confirmation is checked
        // later, by comparison.
        String old = oldInput.getText().toString(), password = newInput.getText().toString();
        // The checks run in order and only the first failure shows a toast: old "abc" with new
        // "12345" fails the length check.
        if (old.isEmpty() || password.isEmpty()) {
            getActivityHelper().showToast(R.string.text_input_can_not_be_empty);
        } else if (password.length() < 6 || password.length() > 32) {
            getActivityHelper().showToast("密码长度为6~32位");
        } else if (!password.equals(confirmInput.getText().toString())) {
            getActivityHelper().showToast(R.string.text_password_not_same);
        } else {
            getActivityHelper().showProgressDialog(R.string.text_submiting);
            getAppService().changePassword(old, password, new ApiCallback<JSONObject>() {
                @Override
                public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                    getActivityHelper().showToast(R.string.text_submit_successfully);
                    // finish is posted through mHandler rather than called inside the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // On failure the activity stays open with the inputs kept.
                    getActivityHelper().handleException(e);
                }

                @Override
                public void onComplete() {
                    getActivityHelper().dismissProgressDialog();
                }
            });
        }
    }
}
