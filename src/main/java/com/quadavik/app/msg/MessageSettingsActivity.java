/*
 * Settings screen for a one-to-one chat with the user whose uid arrives in
 * "extra_longTargetUserUid". It shows the messages text passed in "extra_stringMoreMessages". The
 * report button sends that text as feedback, headed by a formatted report line naming the uid. The
 * clean button deletes every message of the JMessage single conversation and announces the change
 * with a ConversationEvent.
 */
package com.quadavik.app.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.event.ConversationEvent;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

/**
 * Settings of a one-to-one chat ("extra_longTargetUserUid"): report the user with the received
 * messages the chat passes ("extra_stringMoreMessages"), or clear the chat's messages.
 */
public class MessageSettingsActivity extends AbstractBaseActivity {

    /**
     * Both fields are read once in onCreate and shared by the two click handlers. A missing uid
     * extra gives 0.
     */
    private long targetUid;
    private String moreMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_message_settings);
        super.onCreate(savedInstanceState);
        targetUid = getIntent().getLongExtra("extra_longTargetUserUid", 0);
        moreMessages = getIntent().getStringExtra("extra_stringMoreMessages");
        getNavigationBarHelper().titleView.setText(R.string.text_setting);
        getNavigationBarHelper().showBackButton();
        ((TextView) findViewById(R.id.text_content)).setText(moreMessages);
        findViewById(R.id.button_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opened here is closed in both onFinish and onError, so it
                // never stays up after the request ends.
                getActivityHelper().showProgressDialog(R.string.text_request_sending);
                // The feedback body is the report string formatted with targetUid, a newline, then
                // the passed messages.
                getAppService().sendFeedback(getString(R.string.jmessage_chat_text_report_user, targetUid) + "\n" + moreMessages,
                        new ApiCallback<Object>() {
                            @Override
                            public void onFinish(Object result, ServiceCallback.RequestInfo info) {
                                getActivityHelper().dismissProgressDialog();
                                getActivityHelper().showToast(R.string.jmessage_chat_text_report_sent);
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().dismissProgressDialog();
                                getActivityHelper().handleException(e);
                            }
                        });
            }
        });
        findViewById(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conversation is looked up by the uid written as a decimal string.
                Conversation c = JMessageClient.getSingleConversation(String.valueOf(targetUid));
                // When no conversation exists, nothing is deleted, no event is posted and no toast
                // is shown.
                if (c != null) {
                    c.deleteAllMessage();
                    // The event goes to the default EventBus, so screens subscribed to
                    // ConversationEvent can refresh after the messages are gone.
                    EventBus.getDefault().post(new ConversationEvent());
                    getActivityHelper().showToast(R.string.jmessage_chat_text_clear_success);
                }
            }
        });
    }
}
