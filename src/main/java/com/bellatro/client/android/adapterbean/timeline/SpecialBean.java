/*
 * Parses the specials of a reply into rows. parseList gets an array from the reply data through
 * ImResponse.toArray, skips non-object elements and builds one SpecialBean per special. The
 * constructor copies the special's own fields and its topic list, keeping the topics in array
 * order.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A special (themed block): {id, position (1-based row), linkUrl, imageUrl, imageWidth,
 * imageHeight, detailListRemaining, topics: [{id, title, imageUrl, linkUrl}]}.
 */
public class SpecialBean implements AbstractBaseAdapter.AdapterBean {

    public static class TopicItem {
        public int id;
        public String title, imageUrl, linkUrl;
    }

    public int mId, mPosition, mDetailListRemaining, mTwoImageWidth, mTwoImageHeight;
    public String mSpecialLinkUrl, mSpecialTwoImageUrl;
    /**
     * Starts empty rather than null, so a special without "topics" simply has no topic items.
     */
    public ArrayList<TopicItem> specialBeanItemForTopics = new ArrayList<TopicItem>();

    public SpecialBean(JSONObject o) {
        mId = o.optInt("id");
        mPosition = o.optInt("position");
        mSpecialLinkUrl = o.optString("linkUrl");
        mSpecialTwoImageUrl = o.optString("imageUrl");
        // Missing sizes become 1, not 0, so dividing one by the other stays defined.
        mTwoImageWidth = o.optInt("imageWidth", 1);
        mTwoImageHeight = o.optInt("imageHeight", 1);
        mDetailListRemaining = o.optInt("detailListRemaining");
        JSONArray topics = o.optJSONArray("topics");
        // A null "topics" array ends the loop at once, leaving the topic list empty.
        for (int i = 0; topics != null && i < topics.length(); i++) {
            TopicItem t = new TopicItem();
            t.id = topics.optJSONObject(i).optInt("id");
            t.title = topics.optJSONObject(i).optString("title");
            t.imageUrl = topics.optJSONObject(i).optString("imageUrl");
            t.linkUrl = topics.optJSONObject(i).optString("linkUrl");
            specialBeanItemForTopics.add(t);
        }
    }

    /** The specials of a reply's data (an array, or an object carrying one). */
    public static ArrayList<SpecialBean> parseList(Context context, JSONObject data) {
        ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
        JSONArray a = ImResponse.toArray(data);
        // A null array from toArray gives an empty list; elements that are not objects are skipped
        // rather than failing.
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) list.add(new SpecialBean(a.optJSONObject(i)));
        }
        return list;
    }
}
