// Stand-in for the JMessage IM SDK's TextContent: plain text.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import org.json.JSONObject;

import java.util.Collections;

public class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.text;
    }

    @Override
    public String toJson() {
        return new JSONObject(Collections.singletonMap("text", text)).toString();
    }
}
