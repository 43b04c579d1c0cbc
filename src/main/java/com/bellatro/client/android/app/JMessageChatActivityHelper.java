package com.bellatro.client.android.app;

import android.content.Intent;
import android.view.View;

import com.quadavik.R;

/**
 * Chat entry points of a screen: the listeners open the one-to-one chat with the user in the
 * view's R.id.tag_user_uid tag (name in R.id.tag_uname, an optional product card JSON in
 * R.id.tag_json_1).
 */
public class JMessageChatActivityHelper {

    private final AbstractBaseActivity activity;

    public JMessageChatActivityHelper(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    public void openChat(long uid, Object name, Object card) {
        if (uid <= 0) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.bellatro.client.android.jmessage.chat.app.MessageListActivity");
        intent.putExtra("extra_longUid", uid);
        if (name != null) {
            intent.putExtra("extra_stringUName", name.toString());
        }
        if (card != null) {
            intent.putExtra("extra_stringCustomMsgJsonBody", card.toString());
        }
        activity.startActivity(intent);
    }

    public final View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openChat(ActivityHelper.longTag(v, R.id.tag_user_uid), v.getTag(R.id.tag_uname), v.getTag(R.id.tag_json_1));
        }
    };
    public final View.OnClickListener mOnChatClickListener = chatClickListener;
    public final View.OnClickListener sendMessageClickListener = chatClickListener;
}
