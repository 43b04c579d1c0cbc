/*
 * Fills three fields from the current user. On confirm it writes the trimmed values into that same
 * User object, sends updateUserInfo, saves the user locally on success and then finishes. The
 * progress dialog opens before the request and is dismissed in onComplete.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;

/** My business card: name, company and job, saved with the user's profile. */
public class BusinessCardEditActivity extends AbstractBaseActivity {

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.business_card_edit);
        super.onCreate(savedInstanceState);
        // Final because the confirm listener edits this same object.
        final User user = getCurrentUser();
        final EditText name = (EditText) findViewById(R.id.input_name), company = (EditText) findViewById(R.id.input_company),
                job = (EditText) findViewById(R.id.input_job);
        name.setText(user.chineseName);
        company.setText(user.company);
        job.setText(user.job);
        getNavigationBarHelper().titleView.setText("编辑名片");
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user object takes the edits before the request. saveUser runs only in
                // onFinish, so after an error the edits stay in memory but are not saved locally.
                user.chineseName = name.getText().toString().trim();
                user.company = company.getText().toString().trim();
                user.job = job.getText().toString().trim();
                getActivityHelper().showProgressDialog(R.string.text_loading);
                getAppService().updateUserInfo(false, new ApiCallback<Object>() {
                    @Override
                    public void onFinish(Object result, ServiceCallback.RequestInfo info) {
                        user.saveUser();
                        // finish is posted through mHandler, so it runs as a separate message
                        // after the callback returns.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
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
                        // Dismissal sits here rather than in onFinish or onError.
                        getActivityHelper().dismissProgressDialog();
                    }
                });
            }
        });
    }
}
