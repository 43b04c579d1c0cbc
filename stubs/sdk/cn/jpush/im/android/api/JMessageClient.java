// Stand-in for the JMessage IM SDK client: signs one user in to the in-process IM service (ImServer),
// gives that user's conversations, creates and sends messages, reads group infos. Results come to
// the callbacks on the main thread; received messages come as events on the IM EventBus.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.List;
import java.util.Map;

public class JMessageClient {

    public static void init(Context context) {
        JCoreInterface.init(context);
    }

    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    public static void register(String userName, String password, BasicCallback callback) {
        ImServer.callback(callback, ImServer.register(userName, password));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        ImServer.login(userName, password, callback);
    }

    public static void logout() {
        ImServer.logout();
    }

    /** Null when no user is signed in. */
    public static UserInfo getMyInfo() {
        return ImServer.myInfo();
    }

    /** Null when there is no local conversation (this app is the only one on the service). */
    public static Conversation getSingleConversation(String userName, String appKey) {
        return getSingleConversation(userName);
    }

    public static Conversation getSingleConversation(String userName) {
        return ImServer.conversation(userName, false);
    }

    public static Conversation getGroupConversation(long groupId) {
        return ImServer.conversation(groupId, false);
    }

    public static List<Conversation> getConversationList() {
        return ImServer.conversations();
    }

    public static Message createSingleTextMessage(String userName, String text) {
        return ImServer.createMessage(userName, new TextContent(text));
    }

    public static Message createGroupTextMessage(long groupId, String text) {
        return ImServer.createMessage(groupId, new TextContent(text));
    }

    public static Message createSingleCustomMessage(String userName, Map<String, String> values) {
        return ImServer.createMessage(userName, custom(values));
    }

    public static Message createGroupCustomMessage(long groupId, Map<String, String> values) {
        return ImServer.createMessage(groupId, custom(values));
    }

    private static MessageContent custom(Map<String, String> values) {
        CustomContent content = new CustomContent();
        for (Map.Entry<String, String> e : values.entrySet()) {
            content.setStringValue(e.getKey(), e.getValue());
        }
        return content;
    }

    /** Delivers the message; its send-complete callback gets the result. */
    public static void sendMessage(Message message) {
        ImServer.callback(ImServer.sendCallback(message), ImServer.send(message));
    }

    public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        final GroupInfo info = ImServer.groupInfo(groupId);
        ImServer.post(new Runnable() {
            public void run() {
                int status = info != null ? 0 : ImServer.NOT_LOGGED_IN;
                callback.gotResult(status, ImServer.desc(status), info);
            }
        });
    }
}
