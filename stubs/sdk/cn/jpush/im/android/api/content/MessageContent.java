// Stand-in for the JMessage IM SDK's MessageContent: the body of a message, with its JSON form.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {

    public abstract ContentType getContentType();

    public abstract String toJson();
}
