// Stand-in for the JMessage IM SDK's CustomContent: string key/value pairs the app defines.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only string values are kept here; the SDK's class also stores number and boolean values.
 */
public class CustomContent extends MessageContent {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void setStringValue(String key, String value) {
        values.put(key, value);
    }

    public String getStringValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getAllStringValues() {
        return new LinkedHashMap<String, String>(values);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }

    @Override
    public String toJson() {
        return new JSONObject(values).toString();
    }
}
