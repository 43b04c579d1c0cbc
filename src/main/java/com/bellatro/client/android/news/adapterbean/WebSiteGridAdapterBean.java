/*
 * Holds one news site parsed from JSON, and convert maps a JSON array to a list of them in the
 * same order.
 */
package com.bellatro.client.android.news.adapterbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A news site of an industry: {"id", "name"}. */
public class WebSiteGridAdapterBean {

    public int mId;
    public String mName;

    public WebSiteGridAdapterBean(JSONObject o) throws JSONException {
        // getInt makes id required, so an entry without it fails the whole convert, while a
        // missing name becomes "".
        mId = o.getInt("id");
        mName = o.optString("name");
    }

    public static List<WebSiteGridAdapterBean> convert(JSONArray a) throws JSONException {
        List<WebSiteGridAdapterBean> list = new ArrayList<WebSiteGridAdapterBean>();
        for (int i = 0; i < a.length(); i++) list.add(new WebSiteGridAdapterBean(a.getJSONObject(i)));
        return list;
    }
}
