// Stand-in for the JMessage IM SDK's ImageContent: a picture given by its link.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import org.json.JSONObject;

import java.util.Collections;

public class ImageContent extends MessageContent {

    private final String imgLink;

    public ImageContent(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getImg_link() {
        return imgLink;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    @Override
    public String toJson() {
        return new JSONObject(Collections.singletonMap("img_link", imgLink)).toString();
    }
}
