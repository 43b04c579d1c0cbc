// Stand-in for the JMessage IM SDK's MessageEvent: posted on the IM EventBus when the signed-in user
// receives a message.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
