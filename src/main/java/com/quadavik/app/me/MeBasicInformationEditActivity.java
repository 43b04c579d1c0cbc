/*
 * Fills two fields from the current user and, on submit, checks that both are non-blank. It writes
 * the trimmed values into the current user and then calls saveUserProfile. On success it saves the
 * user locally, posts the event and finishes with RESULT_OK from the handler. On error it only
 * dismisses the dialog and reports, and the edited values stay in the in-memory user.
 */
package com.quadavik.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.event.GroupJoinEvent;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

/**
 * Edits my company and job. Once saved, GroupJoinEvent(my uid, true) tells a waiting group
 * application that my profile is complete.
 */
public class MeBasicInformationEditActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_edit_basic_info);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_basic_info);
        getNavigationBarHelper().showBackButton();
        final EditText company = (EditText) findViewById(R.id.input_company);
        final EditText job = (EditText) findViewById(R.id.input_job);
        company.setText(getCurrentUser().company);
        job.setText(getCurrentUser().job);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty.
                if (company.getText().toString().trim().length() == 0 || job.getText().toString().trim().length() == 0) {
                    getActivityHelper().showToast(R.string.text_input_can_not_be_empty);
                    return;
                }
                // The values go into the current user before the request and stay there even if
                // the save fails.
                getCurrentUser().company = company.getText().toString().trim();
                getCurrentUser().job = job.getText().toString().trim();
                getActivityHelper().showProgressDialog(R.string.jmessage_chat_text_submiting);
                getAppService().saveUserProfile(false, new ApiCallback<Object>() {
                    @Override
                    public void onFinish(Object result, ServiceCallback.RequestInfo info) {
                        getActivityHelper().dismissProgressDialog();
                        getCurrentUser().save();
                        EventBus.getDefault().post(new GroupJoinEvent(getCurrentUser().uid, true));
                        // The callback is also the Runnable; posting it runs run below on the
                        // handler, which sets the result and finishes.
                        mHandler.post(this);
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().dismissProgressDialog();
                        getActivityHelper().handleException(e);
                    }

                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }
}
