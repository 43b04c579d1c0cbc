package com.bellatro.client.android.jmessage.chat.helper;

import android.app.Activity;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One conversation of a screen (with a user or a group): its messages, oldest first, and sending
 * text to it.
 */
public class ChatHelper {

    final Activity context, activity;
    final DialogListeners overlay;
    private String userName;
    private long groupId;
    private Runnable onReload;
    /** The shown messages, oldest first. */
    public final ArrayList<Message> messages = new ArrayList<Message>();

    public ChatHelper(Activity context, Activity activity, DialogListeners overlay) {
        this.context = context;
        this.activity = activity;
        this.overlay = overlay;
    }

    /** The conversation with the user name, or with the group when userName is null; onReload runs after each reload. */
    public void setConversation(String userName, long groupId, Runnable onReload) {
        this.userName = userName;
        this.groupId = groupId;
        this.onReload = onReload;
    }

    /** Null until a message was sent or received. */
    public Conversation getConversation() {
        return userName != null ? JMessageClient.getSingleConversation(userName) : JMessageClient.getGroupConversation(groupId);
    }

    /** Reads the newest 200 messages again; they count as read. */
    public void reload() {
        messages.clear();
        Conversation c = getConversation();
        if (c != null) {
            List<Message> newest = c.getMessagesFromNewest(0, 200);
            Collections.reverse(newest);
            messages.addAll(newest);
            c.resetUnreadCount();
        }
        if (onReload != null) {
            onReload.run();
        }
    }

    /** Signed in to the chat; else says so. */
    public boolean canSendMessage() {
        if (ChatAccountHelper.isLoggedIn()) {
            return true;
        }
        Toast.makeText(context, R.string.jmessage_chat_text_not_logged_in, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Sends the text; a failed send is told with the service's reason. */
    public void sendText(String text) {
        Message m = userName != null ? JMessageClient.createSingleTextMessage(userName, text)
                : JMessageClient.createGroupTextMessage(groupId, text);
        if (m == null) {
            return;
        }
        m.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                if (status != 0) {
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                }
            }
        });
        JMessageClient.sendMessage(m);
        ChatUtils.relayTextMessage(m);
        ChatUtils.checkVersionAndNotify(m);
        reload();
    }

    /** A message as one line of text. */
    public static String getText(Message m) {
        MessageContent c = m.getContent();
        if (c instanceof TextContent) {
            return ((TextContent) c).getText();
        }
        if (c instanceof CustomContent) {
            CustomContent cc = (CustomContent) c;
            if (cc.getStringValue("groupId") != null) {
                return "[群邀请] " + cc.getStringValue("groupName");
            }
            return "[分享] " + (cc.getStringValue("title") != null ? cc.getStringValue("title") : "");
        }
        return "[图片]";
    }
}
