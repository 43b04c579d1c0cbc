/*
 * Shows a user's profile by the uid from the intent. The bar gets a send button tagged with the
 * uid for the chat helper. For someone other than me who is not a contact, it also gets an
 * add-contact button. The callback of getUserProfile is itself the Runnable posted to mHandler: it
 * keeps the parsed profile in its field p so run can fill the title, text and row tap targets. No
 * row opens anything until the profile arrives.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.app.timeline.UserTimelineListActivity;

import org.json.JSONObject;

/** A user's profile ("extra_uid"): name, company and job, rows that open the user's avatar, timeline, contacts, meetings, company and products; the bar's buttons open a chat with the user and ask to add the user to my contacts. */
public class UserProfileActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_profile);
        super.onCreate(savedInstanceState);
        // The uid is 0 when the extra is missing. Every button and row below uses this uid.
        final long uid = getIntent().getLongExtra("extra_uid", 0);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightButton(getString(R.string.text_send), getJMessageChatActivityHelper().chatClickListener);
        // The shared chat listener is given the target uid through this tag. The name tag is added
        // once the profile loads.
        getNavigationBarHelper().rightButton.setTag(R.id.tag_user_uid, uid);
        // No add-contact button is shown on my own profile or for someone already in my contacts.
        if (uid != getCurrentUser().uid && !getCurrentUser().isContact(uid)) {
            getNavigationBarHelper().setRightTextButton(getString(R.string.jmessage_chat_text_add_contact),
                    new DialogListeners(this, getMainActivity()).addFriendClickListener);
            getNavigationBarHelper().rightTextButton.setTag(R.id.tag_user_uid, uid);
        }
        getAppService().getUserProfile(uid, new ApiCallback<JSONObject>() {
            // The profile is handed from onFinish to run through this field, since the same object
            // serves as both callback and Runnable.
            JSONObject p;

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                // optJSONObject gives null for a missing Result or Profile. A response without
                // them leaves the screen unchanged and shows no error.
                JSONObject result = json.optJSONObject("Result");
                p = result == null ? null : result.optJSONObject("Profile");
                if (p == null) {
                    return;
                }
                // Posting this object makes mHandler call run below.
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
                String name = p.optString("chineseName");
                // Each row's intent is built once, here, from the profile as loaded.
                entry(R.id.profile_avatar, new Intent(UserProfileActivity.this, ViewUserIconActivity.class).putExtra("extra_userId", uid)
                        .putExtra("extra_userAvater", p.optString("avatar")).putExtra("extra_userName", name));
                entry(R.id.profile_timeline, new Intent(UserProfileActivity.this, UserTimelineListActivity.class).putExtra("extra_uid", uid));
                entry(R.id.profile_friends, new Intent(UserProfileActivity.this, UserFriendsListActivity.class).putExtra("extra_friendUid", uid)
                        .putExtra("extra_friends_flag", 2));
                // The common-contacts row (flag 1) is set up and made visible only on other users'
                // profiles. On mine, it keeps the visibility from the layout.
                if (uid != getCurrentUser().uid) {
                    entry(R.id.profile_common_friends, new Intent(UserProfileActivity.this, UserFriendsListActivity.class).putExtra("extra_friendUid", uid)
                            .putExtra("extra_friends_flag", 1));
                    findViewById(R.id.profile_common_friends).setVisibility(View.VISIBLE);
                }
                entry(R.id.profile_meetings, new Intent(UserProfileActivity.this, MoreTrendMeetingListActivity.class).putExtra("extra_uid", uid)
                        .putExtra("extra_uName", name).putExtra("extra_type", 1));
                // optInt gives 0 when companyId is absent.
                entry(R.id.profile_company, new Intent(UserProfileActivity.this, CompanyMemberListActivity.class).putExtra("extra_companyId", p.optInt("companyId")));
                entry(R.id.profile_products, new Intent(UserProfileActivity.this, UserProductsListActivity.class).putExtra("extra_userUid", uid)
                        .putExtra("extra_userName", name));
            }
        });
    }

    /** Row id opens intent when tapped. */
    private void entry(int id, final Intent intent) {
        // This replaces any earlier click listener on the view, so calling entry twice for one id
        // keeps only the later intent.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
