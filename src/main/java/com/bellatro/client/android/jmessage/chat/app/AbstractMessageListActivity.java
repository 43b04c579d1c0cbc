/*
 * Runs one chat screen. onCreate reads the conversation from the intent, hands it to ChatHelper
 * together with reloadAction, builds the views and helpers, then loads messages and, for a group,
 * its activities and details. A peer missing from the local table is fetched first. Incoming
 * events filter on the conversation and call chatHelper.reload or redraw the header. HeaderHelper
 * and BottomBarHelper read the local group and user tables, and ChatAdapter draws
 * chatHelper.messages directly.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.db.UserDbHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;
import com.bellatro.client.android.jmessage.chat.controller.GroupActivityController;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.event.ChatGroupEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatNotifyEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatStateEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatUserEvent;
import com.bellatro.client.android.jmessage.chat.event.ConversationEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupDescEvent;
import com.bellatro.client.android.jmessage.chat.event.MessagesClearedEvent;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatHelper;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/**
 * The chat screen of one conversation: with a user ("extra_longUid") or a group ("extra_longGroupId",
 * "extra_stringGroupName"). Lists the messages, sends typed text and shows received messages as they
 * come; a one-to-one chat has the exchange bar, a group chat its running activities.
 */
public abstract class AbstractMessageListActivity extends AbstractBaseActivity {

    /** The app's own notice account. */
    public static final long SYSTEM_UID = 6685785L;

    /**
     * A groupId of 0 means one-to-one mode. Nearly every branch below tests groupId != 0.
     */
    public long targetUid, groupId;
    public String targetUserName, groupName;
    public boolean isSystemAccount;
    /** Set by a subclass in onCreate: gets the chat's ads (the whole reply as a JSONObject). */
    public ServiceCallback adCallback;

    public ChatHelper chatHelper;
    public ChatAdapter chatAdapter;
    public HeaderHelper headerHelper;
    public BottomBarHelper bottomBarHelper;
    private GroupActivityController groupActivityController;
    private ListView listView;
    private EditText input;

    /**
     * Redraws the messages and scrolls to the last, newest one. The null check covers a call
     * before initViews has created the adapter.
     */
    private final Runnable reloadAction = new Runnable() {
        @Override
        public void run() {
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
                listView.setSelection(chatAdapter.getCount() - 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_message_list);
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which is why 0 serves as the "not a group" or "no user"
        // value.
        targetUid = getIntent().getLongExtra("extra_longUid", 0);
        groupId = getIntent().getLongExtra("extra_longGroupId", 0);
        groupName = getIntent().getStringExtra("extra_stringGroupName");
        // The decimal text of the uid; 123 becomes "123". isMine compares incoming user messages
        // against this name.
        targetUserName = String.valueOf(targetUid);
        // Only a one-to-one chat with SYSTEM_UID counts as the notice account. This hides the
        // exchange bar and shows the feedback button.
        isSystemAccount = groupId == 0 && targetUid == SYSTEM_UID;
        chatHelper = new ChatHelper(this, getMainActivity(), null);
        // A group conversation is set by groupId with no user name; a one-to-one conversation is
        // set by the user name.
        chatHelper.setConversation(groupId != 0 ? null : targetUserName, groupId, reloadAction);
        // Views and helpers must exist before the first reload and before the callbacks below
        // touch headerHelper and chatAdapter.
        initViews();
        chatHelper.reload();
        if (groupId != 0) {
            groupActivityController = new GroupActivityController(this, groupId);
            groupActivityController.updateActivityView();
            loadGroup();
        } else if (UserDbHelper.getUser(targetUid) == null && targetUid > 0) {
            // Only for a positive uid missing from the local table. The reply's "Result" object is
            // saved, then header and rows are redrawn on mHandler.
            ChatUtils.requestUserInfo(targetUid, new ApiCallback<JSONObject>() {
                @Override
                public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                    UserDbHelper.saveUser(new UserAdapterBean(AbstractMessageListActivity.this, json.optJSONObject("Result"), false));
                    mHandler.post(this);
                }

                @Override
                public void run() {
                    headerHelper.refresh();
                    chatAdapter.refreshUserInfo();
                }
            });
        }
        // After the subclass' onCreate, which sets adCallback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ads are requested only when a subclass set adCallback; loadAds runs either way.
                if (adCallback != null) {
                    getAppService().call("getMarketAds", false, null, adCallback, "slot", 8, "iuCode", getCurrentUser().personIUCode);
                }
                loadAds();
            }
        });
    }

    /** The group from the server, kept locally for the group screens. */
    private void loadGroup() {
        getAppService().loadGroupDetail(groupId, new ApiCallback<ImResponse>() {
            @Override
            public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) {
                // On failure nothing is saved, and the title stays the intent's group name.
                if (response.isSuccess()) {
                    ImGroupBean group = new ImGroupBean(response.dataObject);
                    ChatDbHelper.saveGroup(group);
                    // The server's name replaces the one from the intent, and run shows it along
                    // with the refreshed header.
                    groupName = group.mGroupName;
                    mHandler.post(this);
                }
            }

            @Override
            public void run() {
                getNavigationBarHelper().titleView.setText(groupName);
                headerHelper.refresh();
            }
        });
    }

    protected void initViews() {
        listView = (ListView) findViewById(R.id.list);
        input = (EditText) findViewById(R.id.input);
        chatAdapter = new ChatAdapter();
        listView.setAdapter(chatAdapter);
        headerHelper = new HeaderHelper();
        bottomBarHelper = new BottomBarHelper();
        getNavigationBarHelper().showBackButton();
        // A group chat opens the group settings. A one-to-one chat uses getSettingsClickListener,
        // which a subclass can override.
        getNavigationBarHelper().setRightButton(getString(R.string.text_setting), groupId != 0 ? groupSettingsClickListener
                : getSettingsClickListener());
        // The feedback button appears only in the notice account's chat.
        findViewById(R.id.button_feedback_to_me).setVisibility(isSystemAccount ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so blank input sends nothing. If canSendMessage is false,
                // the typed text stays in the field.
                String text = input.getText().toString().trim();
                if (text.length() > 0 && chatHelper.canSendMessage()) {
                    chatHelper.sendText(text);
                    input.setText("");
                }
            }
        });
        // First draw from the local tables; later calls repaint once data arrives.
        headerHelper.refresh();
        bottomBarHelper.refresh();
    }

    private final View.OnClickListener groupSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AbstractMessageListActivity.this, GroupSettingsPageActivity.class);
            intent.putExtra("extra_longGroupId", groupId);
            startActivity(intent);
        }
    };

    /** The settings button of a one-to-one chat: the peer's profile. */
    protected View.OnClickListener getSettingsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityHelper().openUserProfile(targetUid);
            }
        };
    }

    /** Ads of the chat's own; the ads of adCallback are asked for by the base. */
    public void loadAds() {
    }

    /** The group has no running activity. */
    public void onGroupActivityEmpty() {
    }

    public String getTargetAppKey() {
        return JCoreInterface.getAppKey();
    }

    /** The message belongs to this conversation. */
    private boolean isMine(Message m) {
        // A group message matches only in group mode with the same group id. A user message
        // matches only in one-to-one mode when its user name equals targetUserName.
        if (m.getTargetType() == ConversationType.group) {
            return groupId != 0 && ((GroupInfo) m.getTargetInfo()).getGroupID() == groupId;
        }
        return groupId == 0 && targetUserName.equals(((UserInfo) m.getTargetInfo()).getUserName());
    }

    public void onEventMainThread(MessageEvent event) {
        // Messages of other conversations are ignored here.
        if (isMine(event.getMessage())) {
            chatHelper.reload();
        }
    }

    public void onEventMainThread(ChatGroupEvent event) {
        // In a one-to-one chat groupId is 0, so only events whose groupId is 0 match.
        if (event.groupId == groupId) {
            chatHelper.reload();
        }
    }

    public void onEventMainThread(ChatNotifyEvent event) {
        // These three events reload whatever conversation is open, with no filter.
        chatHelper.reload();
    }

    public void onEventMainThread(ChatStateEvent event) {
        chatHelper.reload();
    }

    public void onEventMainThread(ChatUserEvent event) {
        // Only redraws the rows so the senders' names are re-read; the messages are not reloaded.
        chatAdapter.refreshUserInfo();
    }

    public void onEventMainThread(ConversationEvent event) {
        chatHelper.reload();
    }

    public void onEventMainThread(MessagesClearedEvent event) {
        if (event.groupId == groupId) {
            chatHelper.reload();
        }
    }

    public void onEventMainThread(GroupDescEvent event) {
        if (event.groupId == groupId) {
            headerHelper.refresh();
        }
    }

    /** The line under the title: the peer's company and job, or the group's description. */
    public class HeaderHelper {
        /**
         * The view is looked up when the helper is built, so the helper must be created after
         * setContentView, as initViews does.
         */
        final TextView text = (TextView) findViewById(R.id.text_chat_header);

        public void refresh() {
            String s = "";
            if (groupId != 0) {
                // Uses the group saved by loadGroup or the chat list; before that, no description
                // and the intent's name.
                ImGroupBean g = ChatDbHelper.getGroup(groupId);
                s = g == null ? "" : g.mGroupDesc;
                getNavigationBarHelper().titleView.setText(g != null ? g.mGroupName : groupName);
            } else {
                UserAdapterBean u = UserDbHelper.getUser(targetUid);
                // Joined with a space and trimmed, so a company of "" and a job of "Engineer" give
                // "Engineer", and two empty values hide the line.
                s = u == null ? "" : (u.mCompany + " " + u.mJob).trim();
                getNavigationBarHelper().titleView.setText(u != null ? u.mUserName : targetUserName);
            }
            text.setText(s);
            text.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The exchange bar of a one-to-one chat (card, phone, WeChat). */
    public class BottomBarHelper {
        public final Button cardExchangeButton = (Button) findViewById(R.id.txt_card_exchange);

        public void refresh() {
            // The bar shows only in a one-to-one chat that is not the notice account.
            findViewById(R.id.layout_bottom).setVisibility(groupId == 0 && !isSystemAccount ? View.VISIBLE : View.GONE);
            // An existing friend shows "already contact"; a request already sent shows "already
            // sent". Either disables the button, and only when neither holds is it enabled.
            boolean friend = ChatUtils.isFriendId(targetUid);
            boolean sent = ChatAccountHelper.hasSentFriendRequest(targetUid);
            cardExchangeButton.setText(friend ? R.string.jmessage_chat_text_already_contact
                    : sent ? R.string.text_already_sent_add_to_contact_request : R.string.jmessage_chat_text_card_exchange);
            cardExchangeButton.setEnabled(!friend && !sent);
        }
    }

    /** The messages, oldest first: the sender's name and the text. */
    public class ChatAdapter extends BaseAdapter {

        public void refreshUserInfo() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The list is chatHelper.messages itself, so reloadAction's notifyDataSetChanged is
            // what makes changes show.
            return chatHelper.messages.size();
        }

        @Override
        public Message getItem(int position) {
            return chatHelper.messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.jmessage_chat_item_message, parent, false);
            }
            final Message m = getItem(position);
            // The sender's uid is parsed from the IM user name. Sent messages are labelled "me";
            // others use the local name, or the raw user name when none is stored.
            final long from = ChatAccountHelper.parseUid(m.getFromUser().getUserName());
            UserAdapterBean u = UserDbHelper.getUser(from);
            ((TextView) view.findViewById(R.id.text_name)).setText(m.getDirect() == MessageDirect.send ? getString(R.string.jmessage_chat_text_me)
                    : u != null ? u.mUserName : m.getFromUser().getUserName());
            TextView content = (TextView) view.findViewById(R.id.text_content);
            content.setText(ChatHelper.getText(m));
            // Sent messages align right and received ones left.
            content.setGravity(m.getDirect() == MessageDirect.send ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
            // A custom message with a "groupId" value is treated as a group invitation.
            final String invitedGroup = m.getContent() instanceof CustomContent ? ((CustomContent) m.getContent()).getStringValue("groupId") : null;
            // Only received invitations are clickable. Passing null clears a listener left over
            // from a recycled row.
            view.setOnClickListener(invitedGroup == null || m.getDirect() == MessageDirect.send ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AbstractMessageListActivity.this, GroupIntroInfoActivity.class);
                    intent.putExtra("extra_intGroupId", Long.parseLong(invitedGroup));
                    intent.putExtra("extra_longInviteUserId", from);
                    // The inviter's info passed on is the name text shown in this row.
                    intent.putExtra("extra_StringInviteUserInfo", ((TextView) v.findViewById(R.id.text_name)).getText().toString());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
