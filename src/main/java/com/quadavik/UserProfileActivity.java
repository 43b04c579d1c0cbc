package com.quadavik;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** A user's profile ("extra_uid"): name, company and job; the bar's buttons open a chat with the user and ask to add the user to my contacts. */
public class UserProfileActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        long uid = getIntent().getLongExtra("extra_uid", 0);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightButton(getString(R.string.text_send), getJMessageChatActivityHelper().chatClickListener);
        getNavigationBarHelper().rightButton.setTag(R.id.tag_user_uid, uid);
        if (uid != getCurrentUser().uid && !getCurrentUser().isContact(uid)) {
            getNavigationBarHelper().setRightTextButton(getString(R.string.jmessage_chat_text_add_contact),
                    new DialogListeners(this, getMainActivity()).addFriendClickListener);
            getNavigationBarHelper().rightTextButton.setTag(R.id.tag_user_uid, uid);
        }
        getAppService().getUserProfile(uid, new ApiCallback<JSONObject>() {
            JSONObject p;

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                p = json.optJSONObject("Result").optJSONObject("Profile");
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void run() {
                getNavigationBarHelper().titleView.setText(p.optString("chineseName"));
                getNavigationBarHelper().rightButton.setTag(R.id.tag_uname, p.optString("chineseName"));
                ((TextView) findViewById(R.id.text_content)).setText(p.optString("company") + "\n" + p.optString("job"));
            }
        });
    }
}
