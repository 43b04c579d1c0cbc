// Stand-in for the JMessage IM SDK's MessageDirect: whether the signed-in user sent or received it.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
