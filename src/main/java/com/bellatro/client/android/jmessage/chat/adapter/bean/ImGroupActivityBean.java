/*
 * Builds group activity beans from the server's JSON. parseList walks an array and hands each
 * object entry to the constructor, which reads every field with the JSON library's fallbacks when
 * a key is missing.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** An activity (event) of a group: {"id", "title", "longTitle", "startTime", "address", "status", "myApplyState"}. */
public class ImGroupActivityBean {

    public long mId;
    public String mTitle, mLongTitle, mAddress;
    public long mStartTime;
    /** 1 = running. */
    public int mStatus;
    /** Below 0: I have not signed up. */
    public int myApplyState;

    public ImGroupActivityBean(JSONObject json) {
        mId = json.optLong("id");
        mTitle = json.optString("title");
        mLongTitle = json.optString("longTitle");
        mAddress = json.optString("address");
        mStartTime = json.optLong("startTime");
        mStatus = json.optInt("status");
        // Defaults to -1 rather than 0, so a reply without the key reads as not signed up.
        myApplyState = json.optInt("myApplyState", -1);
    }

    public static ArrayList<ImGroupActivityBean> parseList(JSONArray array) {
        ArrayList<ImGroupActivityBean> list = new ArrayList<ImGroupActivityBean>();
        // A null array gives an empty list, and entries that are not objects are skipped, so the
        // list can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(new ImGroupActivityBean(array.optJSONObject(i)));
            }
        }
        return list;
    }
}
