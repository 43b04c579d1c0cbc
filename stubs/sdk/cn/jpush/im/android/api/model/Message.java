// Stand-in for the JMessage IM SDK's Message: one message as the signed-in user's copy sees it (its
// direction, the conversation's target, the sender and the content).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {

    final Conversation conversation;
    private final int id;
    private final UserInfo fromUser;
    private final MessageContent content;
    private final MessageDirect direct;
    private final long createTime = System.currentTimeMillis();
    BasicCallback onSendComplete;

    Message(Conversation conversation, int id, UserInfo fromUser, MessageContent content, MessageDirect direct) {
        this.conversation = conversation;
        this.id = id;
        this.fromUser = fromUser;
        this.content = content;
        this.direct = direct;
    }

    public int getId() {
        return id;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public ConversationType getTargetType() {
        return conversation.getType();
    }

    /** The peer's UserInfo in a single conversation, the GroupInfo in a group one. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }
}
