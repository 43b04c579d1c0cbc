// Stand-in for the JMessage IM SDK's Conversation: the signed-in user's messages with one user or
// one group, oldest first, with the count of unread received messages.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {

    private final ConversationType type;
    private final Object targetInfo;
    final List<Message> messages = new ArrayList<Message>();
    int unread;

    Conversation(ConversationType type, Object targetInfo) {
        this.type = type;
        this.targetInfo = targetInfo;
    }

    public ConversationType getType() {
        return type;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public Message getLatestMessage() {
        synchronized (ImServer.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Up to limit messages, newest first, skipping the offset newest ones. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        synchronized (ImServer.class) {
            List<Message> newest = new ArrayList<Message>(messages);
            Collections.reverse(newest);
            return new ArrayList<Message>(newest.subList(Math.min(offset, newest.size()),
                    Math.min(offset + limit, newest.size())));
        }
    }

    public int getUnReadMsgCnt() {
        synchronized (ImServer.class) {
            return unread;
        }
    }

    public void resetUnreadCount() {
        synchronized (ImServer.class) {
            unread = 0;
        }
    }

    public boolean deleteAllMessage() {
        synchronized (ImServer.class) {
            messages.clear();
            unread = 0;
            return true;
        }
    }
}
