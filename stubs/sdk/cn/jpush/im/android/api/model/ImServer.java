// Stand-in for the JMessage IM service itself (there is no outside IM server): keeps every account
// of this process with its password and conversations, and the groups with their members. A sent
// message is copied into each receiver's conversation; a receiver who is the signed-in user gets a
// MessageEvent on the IM EventBus, any other one gets a ConversationRefreshEvent at its next
// sign-in. sendSingleText is the service's own send and addGroupMember its own group change (as its
// admin API), for the backend stand-in.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImServer {

    public static final int USER_NOT_EXIST = 801003;
    public static final int WRONG_PASSWORD = 801004;
    public static final int USER_EXISTS = 898001;
    public static final int TARGET_NOT_EXIST = 898002;
    public static final int NOT_LOGGED_IN = 871300;
    public static final int INVALID_PARAM = 871301;

    private static final Map<Integer, String> DESCS = new HashMap<Integer, String>();

    static {
        DESCS.put(0, "Success");
        DESCS.put(USER_NOT_EXIST, "用户不存在");
        DESCS.put(WRONG_PASSWORD, "密码错误");
        DESCS.put(USER_EXISTS, "用户已存在");
        DESCS.put(TARGET_NOT_EXIST, "目标用户不存在");
        DESCS.put(NOT_LOGGED_IN, "用户未登录");
        DESCS.put(INVALID_PARAM, "参数不合法");
    }

    private static final class Account {
        final String password;
        final UserInfo info;
        /** Keyed "u:" + user name or "g:" + group id. */
        final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
        /** Conversations that received messages while this account was signed out. */
        final Set<Conversation> offline = new LinkedHashSet<Conversation>();

        Account(String name, String password) {
            this.password = password;
            this.info = new UserInfo(name);
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final Map<Long, GroupInfo> GROUPS = new HashMap<Long, GroupInfo>();
    private static Account online;
    private static int nextId = 1;

    private ImServer() {
    }

    public static String desc(int status) {
        return DESCS.get(status);
    }

    /** Calls back on the main thread. */
    public static void callback(final BasicCallback callback, final int status) {
        if (callback != null) {
            post(new Runnable() {
                public void run() {
                    callback.gotResult(status, desc(status));
                }
            });
        }
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void postEvent(final Object event) {
        post(new Runnable() {
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    public static synchronized int register(String name, String password) {
        if (name == null || name.isEmpty() || password == null) {
            return INVALID_PARAM;
        }
        if (ACCOUNTS.containsKey(name)) {
            return USER_EXISTS;
        }
        ACCOUNTS.put(name, new Account(name, password));
        return 0;
    }

    /** Signs the client in (replacing any other user); posts the offline conversations' refresh. */
    public static synchronized void login(String name, String password, BasicCallback callback) {
        Account a = name == null ? null : ACCOUNTS.get(name);
        int status = a == null ? USER_NOT_EXIST : !a.password.equals(password) ? WRONG_PASSWORD : 0;
        callback(callback, status);
        if (status != 0) {
            return;
        }
        online = a;
        for (Conversation c : a.offline) {
            postEvent(new ConversationRefreshEvent(c));
        }
        a.offline.clear();
    }

    public static synchronized void logout() {
        online = null;
    }

    public static synchronized UserInfo myInfo() {
        return online == null ? null : online.info;
    }

    /** The signed-in user's conversation with a user name or a group id; created when asked. */
    public static synchronized Conversation conversation(Object target, boolean create) {
        return online == null ? null : conversation(online, target, create);
    }

    private static Conversation conversation(Account a, Object target, boolean create) {
        boolean single = target instanceof String;
        String key = (single ? "u:" : "g:") + target;
        Conversation c = a.conversations.get(key);
        if (c == null && create) {
            Account peer = single ? ACCOUNTS.get(target) : null;
            c = single ? new Conversation(ConversationType.single, peer != null ? peer.info : new UserInfo((String) target))
                    : new Conversation(ConversationType.group, group((Long) target, a));
            a.conversations.put(key, c);
        }
        return c;
    }

    /** The signed-in user's conversations, the one with the newest message first. */
    public static synchronized List<Conversation> conversations() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (online != null) {
            list.addAll(online.conversations.values());
            Collections.sort(list, (x, y) -> Long.compare(time(y), time(x)));
        }
        return list;
    }

    private static long time(Conversation c) {
        return c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).getCreateTime();
    }

    /** The group, with the signed-in user as a member; null when nobody is signed in. */
    public static synchronized GroupInfo groupInfo(long groupId) {
        return online == null ? null : group(groupId, online);
    }

    private static GroupInfo group(long groupId, Account member) {
        GroupInfo g = GROUPS.get(groupId);
        if (g == null) {
            GROUPS.put(groupId, g = new GroupInfo(groupId));
        }
        g.members.add(member.info.getUserName());
        return g;
    }

    /** The service adds an account to a group, as its admin API does. */
    public static synchronized void addGroupMember(long groupId, String name) {
        group(groupId, ACCOUNTS.get(name));
    }

    /** A new outgoing message of the signed-in user, stored in its conversation (null: signed out). */
    public static synchronized Message createMessage(Object target, MessageContent content) {
        Conversation c = conversation(target, true);
        if (c == null) {
            return null;
        }
        Message m = new Message(c, nextId++, online.info, content, MessageDirect.send);
        c.messages.add(m);
        return m;
    }

    public static BasicCallback sendCallback(Message m) {
        return m.onSendComplete;
    }

    /** Delivers a message of the signed-in user to its receivers; returns the status. */
    public static synchronized int send(Message m) {
        if (online == null || m.getFromUser() != online.info) {
            return NOT_LOGGED_IN;
        }
        if (m.getTargetType() == ConversationType.single) {
            if (!ACCOUNTS.containsKey(((UserInfo) m.getTargetInfo()).getUserName())) {
                return TARGET_NOT_EXIST;
            }
            deliver(m.getFromUser(), ((UserInfo) m.getTargetInfo()).getUserName(), m.getFromUser().getUserName(), m.getContent());
        } else {
            GroupInfo g = (GroupInfo) m.getTargetInfo();
            for (String member : g.members) {
                if (!member.equals(m.getFromUser().getUserName())) {
                    deliver(m.getFromUser(), member, g.getGroupID(), m.getContent());
                }
            }
        }
        return 0;
    }

    private static void deliver(UserInfo from, String to, Object target, MessageContent content) {
        Account a = ACCOUNTS.get(to);
        Conversation c = conversation(a, target, true);
        Message copy = new Message(c, nextId++, from, content, MessageDirect.receive);
        c.messages.add(copy);
        c.unread++;
        if (a == online) {
            postEvent(new MessageEvent(copy));
        } else {
            a.offline.add(c);
        }
    }

    /** The service sends a text from one account to another, as its admin API does. */
    public static synchronized int sendSingleText(String from, String to, String text) {
        Account sender = ACCOUNTS.get(from);
        if (sender == null) {
            return USER_NOT_EXIST;
        }
        if (!ACCOUNTS.containsKey(to)) {
            return TARGET_NOT_EXIST;
        }
        Conversation c = conversation(sender, to, true);
        c.messages.add(new Message(c, nextId++, sender.info, new TextContent(text), MessageDirect.send));
        deliver(sender.info, to, from, new TextContent(text));
        return 0;
    }
}
