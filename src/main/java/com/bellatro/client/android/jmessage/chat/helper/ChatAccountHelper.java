package com.bellatro.client.android.jmessage.chat.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.bellatro.client.android.app.NavigationBarHelper;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.jmessage.chat.app.group.InviteGroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.constant.ChatConfigConstant;
import com.bellatro.client.android.jmessage.chat.db.TempInviteMyFriendsToImGroupStore;
import com.bellatro.client.android.jmessage.chat.event.ChatStateEvent;
import com.bellatro.client.android.jmessage.chat.event.ConversationEvent;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.db.BizAdapterBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The signed-in user's IM account (user name = uid, password from the sign-in reply) and what the app
 * sends through it besides typed messages: exchanged phone and WeChat, shared items, group invitations.
 */
public final class ChatAccountHelper {

    /** Signs the current user in to the IM service (the account is made the first time), opens the user's chat stores and syncs the contacts. */
    public static void init(RMTApplication app) {
        JMessageClient.init(app);
        User user = ServiceManager.getInstance(app).getCurrentUser();
        if (!user.isLogin()) {
            return;
        }
        ChatUtils.openUserDatabases();
        final String name = String.valueOf(user.uid);
        UserInfo me = JMessageClient.getMyInfo();
        if (me == null || !name.equals(me.getUserName())) {
            final String pwd = user.imPassword;
            JMessageClient.register(name, pwd, new BasicCallback() {
                @Override
                public void gotResult(int registerCode, String registerMessage) {
                    JMessageClient.login(name, pwd, new BasicCallback() {
                        @Override
                        public void gotResult(int loginCode, String loginMessage) {
                            if (loginCode == 0) {
                                EventBus.getDefault().post(new ChatStateEvent(true));
                            }
                        }
                    });
                }
            });
            ChatUtils.scheduleConversationCheck();
            BizAdapterBeanDao.getInstance(null).startSync();
        }
    }

    /** Signs out of the IM service at logout. */
    public static void clearAccount(RMTApplication app) {
        JMessageClient.logout();
        ChatUtils.clearVersionCache();
        EventBus.getDefault().post(new ChatStateEvent(false));
    }

    public static boolean isLoggedIn() {
        return JMessageClient.getMyInfo() != null;
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /** The uid of an IM user name, -1 when it is none. */
    public static long parseUid(String userName) {
        try {
            return Long.parseLong(userName);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The users I have one-to-one conversations with. */
    public static List<Long> getFriendIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Conversation c : JMessageClient.getConversationList()) {
            if (c.getType() == ConversationType.single && parseUid(((UserInfo) c.getTargetInfo()).getUserName()) > 0) {
                ids.add(parseUid(((UserInfo) c.getTargetInfo()).getUserName()));
            }
        }
        return ids;
    }

    /** A contact request to that user went out in this session (or the user is a contact already). */
    public static boolean hasSentFriendRequest(long uid) {
        return ServiceManager.getInstance().getCurrentUser().isContact(uid);
    }

    public static void exchangePhone(Activity activity, long uid) {
        sendText(uid, activity.getString(R.string.jmessage_chat_text_my_phone, ServiceManager.getInstance().getCurrentUser().mobilePhone));
    }

    public static void exchangeWeChat(Activity activity, long uid) {
        sendText(uid, activity.getString(R.string.jmessage_chat_text_my_wechat, ServiceManager.getInstance().getCurrentUser().weChat));
    }

    private static void sendText(long uid, String text) {
        Message m = JMessageClient.createSingleTextMessage(String.valueOf(uid), text);
        send(m);
    }

    private static void send(Message m) {
        if (m != null) {
            JMessageClient.sendMessage(m);
            EventBus.getDefault().post(new ConversationEvent());
        }
    }

    /** Sends a custom message (the JSON body's values as text) to the user, or else to the group. */
    public static void sendCustomMessage(Context context, JSONObject body, long uid, long groupId) {
        Map<String, String> values = new HashMap<String, String>();
        for (Iterator<String> keys = body.keys(); keys.hasNext();) {
            String key = keys.next();
            values.put(key, body.optString(key));
        }
        send(uid != 0 ? JMessageClient.createSingleCustomMessage(String.valueOf(uid), values)
                : JMessageClient.createGroupCustomMessage(groupId, values));
    }

    /** Invites the user to the group of the body ("groupId", "groupName", ...) by a custom message and records the invitation. */
    public static void sendInvitation(Context context, JSONObject group, long uid, long groupId) {
        sendCustomMessage(context, group, uid, groupId);
        TempInviteMyFriendsToImGroupStore.addInvite(ServiceManager.getInstance().getCurrentUser().uid, group.optLong("groupId"), uid);
    }

    public static void inviteGroupMembers(long groupId, Activity activity) {
        Intent intent = new Intent(activity, InviteGroupMemberListActivity.class);
        intent.putExtra("extra_longGroupId", groupId);
        activity.startActivity(intent);
    }

    /** The build is the main app (not a custom one). */
    public static boolean isMainClient() {
        return App20Utils.getCurrentAppId() == 0;
    }

    public static boolean isOrangeTheme() {
        return ChatConfigConstant.orangeTheme;
    }

    /** String replies of IM calls sit in the top-level "data". */
    public static boolean isPlainDataMode() {
        return ChatConfigConstant.plainData;
    }

    /** String replies of IM calls sit in "Result.data". */
    public static boolean isResultDataMode() {
        return ChatConfigConstant.resultData;
    }

    /** Colours the bar for the orange theme. */
    public static void applyTheme(Activity activity, NavigationBarHelper bar) {
        if (isOrangeTheme() && bar.navigationBar != null) {
            bar.navigationBar.setBackgroundColor(activity.getResources().getColor(R.color.jmessage_chat_app_orange_theme_color));
        }
    }

    public static void bindNavigation(Activity activity, NavigationBarHelper bar) {
        applyTheme(activity, bar);
    }
}
