// Stand-in for the JMessage IM SDK's ContentType (the kinds of content this stand-in carries).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, custom
}
