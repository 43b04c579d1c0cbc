/*
 * Builds meeting list rows from JSON. fromJSONArray turns each array element into a row through
 * the JSONObject constructor. createSectionTitle makes a header row through the private no-arg
 * constructor, with only mTitle set and mIsSectionTitle true.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A meeting row ({"id", "title", "city", "startTime"}) or a section title row. */
public class MeetingAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int mMeetingId;
    public String mTitle = "", mCity = "", mStartTime = "";
    public boolean mIsSectionTitle;

    private MeetingAdapterBean() {
    }

    public MeetingAdapterBean(JSONObject o) throws JSONException {
        // getInt throws JSONException when "id" is missing or not a number, so one bad element
        // makes the whole fromJSONArray call fail. The other keys fall back to empty strings
        // instead.
        mMeetingId = o.getInt("id");
        mTitle = o.optString("title");
        mCity = o.optString("city");
        mStartTime = o.optString("startTime");
    }

    public static MeetingAdapterBean createSectionTitle(String title) {
        MeetingAdapterBean b = new MeetingAdapterBean();
        b.mTitle = title;
        b.mIsSectionTitle = true;
        return b;
    }

    public static List<MeetingAdapterBean> fromJSONArray(JSONArray a) throws JSONException {
        List<MeetingAdapterBean> list = new ArrayList<MeetingAdapterBean>();
        // a must not be null, since a.length() is called on it directly. getJSONObject throws
        // JSONException when an element is not an object.
        for (int i = 0; i < a.length(); i++) list.add(new MeetingAdapterBean(a.getJSONObject(i)));
        return list;
    }
}
