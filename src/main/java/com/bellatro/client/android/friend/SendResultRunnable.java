/*
 * Turns the outcome held in AddFriendCallback into dialogs, local contact updates and the caller's
 * callbacks. A successful reply may still carry TagCode 100, which shows a refusal and offers to
 * open VIP. Any other success hides the tapped view and confirms the send. A failed request shows
 * the server message. Every path ends by refreshing the list view of the activity, or else of its
 * parent.
 */
package com.bellatro.client.android.friend;

import android.app.AlertDialog;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

class SendResultRunnable implements Runnable {
    final AddFriendCallback wrapper;
    final ServiceCallback.RequestInfo requestInfo;
    final JSONObject response;
    final String message;

    SendResultRunnable(AddFriendCallback wrapper, ServiceCallback.RequestInfo requestInfo, JSONObject response, String message) {
        this.wrapper = wrapper;
        this.requestInfo = requestInfo;
        this.response = response;
        this.message = message;
    }

    @Override
    public void run() {
        // successful only means the call went through; the server can still refuse through the
        // TagCode in its Result object.
        if (requestInfo.successful) {
            wrapper.addFriendListener.resolveSourceClass();
            JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // An empty Tag makes the dialog fall back to the generic failure text.
            String tag = JSONUtils.getString(resultObject, "Tag", "").trim();
            int tagCode = JSONUtils.getInt(resultObject, "TagCode", 0);
            if (tagCode == 100) {
                // 检查权限
                AlertDialog.Builder builder = new AlertDialog.Builder(wrapper.addFriendListener.dialogListeners.getActivity());
                builder.setMessage(!StringUtils.isNotEmpty(tag) ? wrapper.addFriendListener.dialogListeners.getActivity().getString(R.string.card_exchange_sent_failure) : tag);
                builder.setPositiveButton(R.string.text_open_vip_member_now, new OpenVipDialogListener(this));
                builder.setNegativeButton(R.string.text_cancel, DialogListeners.dismissListener);
                builder.setCancelable(false);
                builder.show().setCanceledOnTouchOutside(false);

                // On both refusal and failure, a target that was not a contact before the tap is
                // added to the local contacts, by uid or else by server id. For example, uid -1
                // and serverId 42 adds 42.
                if (wrapper.notContact) {
                    wrapper.addFriendListener.dialogListeners.getCurrentUser().addContact(wrapper.uid != -1 ? wrapper.uid : wrapper.serverId);
                }

                if (wrapper.failureCallback != null) {
                    wrapper.failureCallback.run();
                }
            } else {
                if (wrapper.showDialog) {
                    // Only when dialogs are on is the tapped button hidden, so it cannot be
                    // pressed again after a confirmed send.
                    wrapper.anchorView.setVisibility(View.INVISIBLE);

                    new AlertDialog.Builder(wrapper.addFriendListener.dialogListeners.getActivity()).setMessage(R.string.card_exchange_sent_ok).setPositiveButton(R.string.text_ok, DialogListeners.dismissListener).show()
                            .setCanceledOnTouchOutside(false);
                }

                if (wrapper.successCallback != null) {
                    wrapper.successCallback.run();
                }
            }
        } else {
            if (wrapper.showDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(wrapper.addFriendListener.dialogListeners.getActivity());
                builder.setMessage(StringUtils.isNotEmpty(message) ? message : wrapper.addFriendListener.dialogListeners.getActivity().getString(R.string.card_exchange_sent_failure));
                // The VIP button is offered only when the message contains both 开通 and 会员; an
                // empty message gets a single OK button.
                if (!StringUtils.isNotEmpty(message) ||
                        !(message.contains("开通") && message.contains("会员"))) {
                    builder.setNegativeButton(R.string.text_ok, DialogListeners.dismissListener);
                } else {
                    builder.setPositiveButton(R.string.text_open_vip_member_now, new OpenVipDialogListener(this));
                    builder.setNegativeButton(R.string.text_cancel, DialogListeners.dismissListener);
                }
                builder.setCancelable(false);
                builder.show().setCanceledOnTouchOutside(false);
            }

            if (wrapper.notContact) {
                wrapper.addFriendListener.dialogListeners.getCurrentUser().addContact(wrapper.uid != -1 ? wrapper.uid : wrapper.serverId);
            }

            if (wrapper.failureCallback != null) {
                wrapper.failureCallback.run();
            }
        }
        // 通知刷新
        if (wrapper.addFriendListener.dialogListeners.activity instanceof AbstractListActivity) {
            ((AbstractListActivity)wrapper.addFriendListener.dialogListeners.activity).getListView().invalidateViews();
        } else if (wrapper.addFriendListener.dialogListeners.parentActivity instanceof AbstractListActivity) {
            ((AbstractListActivity)wrapper.addFriendListener.dialogListeners.parentActivity).getListView().invalidateViews();
        }
    }
}
