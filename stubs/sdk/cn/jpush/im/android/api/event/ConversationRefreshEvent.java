// Stand-in for the JMessage IM SDK's ConversationRefreshEvent: posted on the IM EventBus after
// sign-in for each conversation that received messages while the user was signed out.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

public class ConversationRefreshEvent {

    private final Conversation conversation;

    public ConversationRefreshEvent(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
