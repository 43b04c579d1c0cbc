/*
 * Collects feedback text and sends it to the server after the user confirms it in a dialog. The
 * submit click trims the input and rejects empty text with a toast. Otherwise it stores the text
 * in feedbackContent and shows a confirm dialog. Its OK button shows a progress dialog and calls
 * sendFeedback. On a response, the progress dialog is dismissed. A toast and the clearing of the
 * box are then posted to mHandler.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/***
 * 意见反馈 Activity
 */
public final class FeedbackActivity extends AbstractBaseActivity {

    /**
     * Set on each submit click; the dialog's OK handler sends this value, so text changed while
     * the dialog is open is not sent.
     */
    private String feedbackContent;
    private EditText feedbackEditText;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and the view lookup below depends on it.
        super.setContentView(R.layout.feedback);
        super.onCreate(savedInstanceState);

        // 意见反馈输入框
        feedbackEditText = (EditText) findViewById(R.id.feedback_content);

        getNavigationBarHelper().titleView.setText(R.string.text_feedback);
        getNavigationBarHelper().refresh();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);

        // 提交按钮
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_submit);
        // The text button on the right acts as the submit button.
        getNavigationBarHelper().rightTextButton.setOnClickListener(submitClickListener);
    }

    /**
     * 提交按钮事件监听器
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed, so input of only spaces counts as empty.
            feedbackContent = feedbackEditText.getText().toString().trim();
            if (StringUtils.isEmpty(feedbackContent)) { // 反馈为空
                Toast.makeText(getMainActivity(), getString(R.string.text_feeback_can_not_be_empty), Toast.LENGTH_SHORT).show();
            } else { // 正常提交
                // 弹出“发送意见”确认提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity()).setMessage(R.string.confirm_sent_feedback).setNegativeButton(
                        R.string.text_cancel, DialogListeners.dismissListener);

                // 确定回调
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is dismissed in handleResponse; onError passes the
                        // exception to the activity helper.
                        getActivityHelper().showProgressDialog(R.string.text_sending);

                        // 提交意见反馈请求
                        getAppService().sendFeedback(feedbackContent, new ApiCallback() {
                            public void handleResponse(JSONObject jsonObject, ServiceCallback.RequestInfo requestInfo) throws Exception {
                                getActivityHelper().dismissProgressDialog();

                                // The toast and clearing of the box run through mHandler, not
                                // directly in the response callback.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getMainActivity(), R.string.text_sent_feeback_completed, Toast.LENGTH_SHORT).show();

                                        // 清空反馈内容
                                        feedbackEditText.setText("");
                                    }

                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure the box keeps its text, so the user can try again.
                                getActivityHelper().handleException(e);
                            }

                            @Override
                            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                                // The service result is cast to JSONObject and treated like a
                                // normal response.
                                handleResponse((JSONObject) result, requestInfo);
                            }

                        });

                    }
                });

                // 弹出确认提示框
                builder.show();
            }
        }
    };

}
