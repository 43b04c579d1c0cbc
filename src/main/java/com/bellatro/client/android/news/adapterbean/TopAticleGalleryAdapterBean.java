/*
 * Holds one top article parsed from JSON, and convert turns a JSON array into a list of them in
 * the same order.
 */
package com.bellatro.client.android.news.adapterbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A top article: {"id", "siteId", "title"}. */
public class TopAticleGalleryAdapterBean {

    public int mId, mSiteId;
    public String mTitle;

    public TopAticleGalleryAdapterBean(JSONObject o) throws JSONException {
        // id is required: getInt throws JSONException when it is missing or not a number, and
        // convert passes that on, so one bad entry fails the whole array. siteId and title default
        // to 0 and "".
        mId = o.getInt("id");
        mSiteId = o.optInt("siteId");
        mTitle = o.optString("title");
    }

    public static List<TopAticleGalleryAdapterBean> convert(JSONArray a) throws JSONException {
        List<TopAticleGalleryAdapterBean> list = new ArrayList<TopAticleGalleryAdapterBean>();
        for (int i = 0; i < a.length(); i++) list.add(new TopAticleGalleryAdapterBean(a.getJSONObject(i)));
        return list;
    }
}
