/*
 * Takes feedback text and sends it through the app service when the bar's publish button is
 * pressed. The screen closes only when the call finishes; on an error, a message is shown and the
 * text stays in place.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.service.ApiCallback;

import org.json.JSONObject;

/** Feedback from the news module: the text is sent to the server, then the screen closes. */
public class FeedbackActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news_feedback);
        super.onCreate(savedInstanceState);
        mLabelTitle.setText(R.string.feedback);
        getNavigationBarHelper().showBackButton();
        final EditText text = (EditText) findViewById(R.id.text);
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                // Text of only whitespace trims to empty and is stopped here with a toast, so no
                // request goes out.
                if (TextUtils.isEmpty(content)) {
                    getActivityHelper().showToast(R.string.text_toast_input);
                    return;
                }
                getAppService().sendFeedback(content, new ApiCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject json, RequestInfo info) {
                        // Any finished reply closes the screen; the JSON is not inspected and no
                        // result is set.
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        // The field keeps its text on error, so pressing publish again resends it.
                        showServiceError(e);
                    }
                });
            }
        });
    }
}
