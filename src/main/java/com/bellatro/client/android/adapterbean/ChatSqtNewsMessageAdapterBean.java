/*
 * Parses pushed headlines from a response's data object. fromJson walks the "list" array and
 * builds one bean per entry; each field is read with optX, so missing keys become 0 or an empty
 * string.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A pushed headline: {"id", "inId" (industry), "webSiteId", "sid" (news id), "title", "createTime"}
 * in data "list".
 */
public class ChatSqtNewsMessageAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public long mId, mCreateTime;
    public int mInId, mWebSiteId, mSid;
    public String mTitle;

    public ChatSqtNewsMessageAdapterBean(JSONObject json) {
        mId = json.optLong("id");
        mInId = json.optInt("inId");
        mWebSiteId = json.optInt("webSiteId");
        mSid = json.optInt("sid");
        mTitle = json.optString("title");
        mCreateTime = json.optLong("createTime");
    }

    public static ArrayList<ChatSqtNewsMessageAdapterBean> fromJson(JSONObject data) {
        ArrayList<ChatSqtNewsMessageAdapterBean> list = new ArrayList<ChatSqtNewsMessageAdapterBean>();
        // A missing list yields an empty result. An entry that is not an object makes
        // optJSONObject return null, and the constructor then throws.
        JSONArray a = data.optJSONArray("list");
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(new ChatSqtNewsMessageAdapterBean(a.optJSONObject(i)));
        }
        return list;
    }
}
