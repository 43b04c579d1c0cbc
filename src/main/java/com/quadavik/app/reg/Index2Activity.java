/*
 * Signs a user in from an account and password form. login checks both fields locally, shows a
 * loading dialog and calls the service. On success it initializes the chat controller, posts a
 * LoginStateEvent, then on mHandler opens MainActivity with a fade and finishes. Errors go to
 * handleException, and onComplete dismisses the dialog.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.controller.ChatController;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quadavik.MainActivity;
import com.quadavik.R;

import cn.jpush.im.android.eventbus.EventBus;

import org.json.JSONObject;

/** The signed-out entry: account and password, signed in against the server, then the main screen. */
public class Index2Activity extends AbstractBaseActivity {

    @ViewInject(R.id.input_account)
    private EditText accountInput;
    @ViewInject(R.id.input_password)
    private EditText passwordInput;
    @ViewInject(R.id.button_login)
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.index2);
        super.onCreate(savedInstanceState);
        // Taps only start login; all checks happen there.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String account = accountInput.getText().toString().trim();
        // Only the account is trimmed, so spaces inside or around the password are kept.
        String password = passwordInput.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            // The account is checked first, so with both fields empty only the account message
            // shows.
            getActivityHelper().showToast(account.length() == 0 ? R.string.error_login_account_empty : R.string.error_login_password_empty);
            return;
        }
        // Dismissed in the callback's onComplete.
        getActivityHelper().showLoadingDialog();
        // The service puts the reply into the current user (parseUser, isLogin, saveUser) before onFinish.
        getAppService().login(account, password, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                // Chat setup and the login event happen in the callback before the screen switch
                // is posted.
                ChatController.init();
                EventBus.getDefault().post(new LoginStateEvent());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // finish after starting the main screen keeps this sign-in screen off the
                        // back stack.
                        startFadeActivity(new Intent(Index2Activity.this, MainActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onComplete() {
                // Dismisses the dialog that was shown before the request started.
                getActivityHelper().dismissLoadingDialog();
            }
        });
    }
}
