/*
 * Shows a dialog after a user applies to a group, with an OK button and an invite button. The
 * constructor builds a full-width, centered window with a transparent background, binds the
 * buttons, and applies orange text colors when that theme is active. The dialog cannot be
 * cancelled, so only the buttons close it. OK dismisses the dialog and then calls the listener
 * from setOkListener. Invite starts ChatAccountHelper.inviteGroupMembers for the group and
 * dismisses without calling that listener.
 */
package com.bellatro.client.android.jmessage.chat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ApplyGroupSuccessDialog extends Dialog implements View.OnClickListener {

    private AbstractBaseActivity activity;

    private DialogInterface.OnClickListener okListener;

    @ViewInject(R.id.text_tips)
    private TextView titleView;
    @ViewInject(R.id.button_ok)
    private Button okButton;
    @ViewInject(R.id.button_invite)
    private Button inviteButton;

    private long groupId;

    public ApplyGroupSuccessDialog(AbstractBaseActivity host, long groupId) {
        super(host, R.style.Theme_Dialog_Default);
        activity = host;
        this.groupId = groupId;

        setContentView(R.layout.jmessage_chat_apply_group_success_dialog);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // Injection runs against the decor view after setContentView, so the ids resolve inside
        // the inflated layout.
        ViewUtils.inject(this, getWindow().getDecorView());

        okButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        if(ChatAccountHelper.isOrangeTheme()) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.jmessage_chat_app_orange_theme_color));
            inviteButton.setTextColor(getContext().getResources().getColor(R.color.jmessage_chat_app_orange_theme_color));
        }

        // The back key and taps outside are both disabled, leaving the two buttons as the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ApplyGroupSuccessDialog setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok: {
                if(isShowing()) {
                    dismiss();
                }
                if(okListener != null) {
                    // The listener receives this dialog and a which value of 0, after dismissal.
                    okListener.onClick(this,0);
                }
                break;
            }
            case R.id.button_invite: {
                // The invite flow starts before the dialog is dismissed; okListener is not called
                // on this path.
                ChatAccountHelper.inviteGroupMembers(groupId,  activity);
                if(isShowing()) {
                    dismiss();
                }
                break;
            }
            default:
                break;
        }
    }


}//end class
