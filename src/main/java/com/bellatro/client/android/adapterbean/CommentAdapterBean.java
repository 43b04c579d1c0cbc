package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/**
 * A comment notice: who commented what ({"uid", "uName", "comment", "typeOf", "typeId"}); typeOf 0
 * meeting comment, 2 trend, 3 group topic, 4 trend comment, typeId the commented thing.
 */
public class CommentAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public long mUid, typeId;
    public String mUName;
    public CharSequence mComment;
    public int typeOf;
    /** Shown time; replies ("replies": [{"uid", "uName", "comment", "time"}]) or null. */
    public String mDiffShowTime;
    public java.util.List<ReplyBean> mReplies;

    public static class ReplyBean {
        public String mUName, mDiffShowTime;
        public CharSequence mComment;
        public long mUid;
    }

    public CommentAdapterBean(JSONObject json) {
        mUid = json.optLong("uid");
        mUName = json.optString("uName");
        mComment = json.optString("comment");
        typeOf = json.optInt("typeOf");
        typeId = json.optLong("typeId");
        mDiffShowTime = json.optString("time");
        org.json.JSONArray r = json.optJSONArray("replies");
        if (r != null) {
            mReplies = new java.util.ArrayList<ReplyBean>();
            for (int i = 0; i < r.length(); i++) {
                ReplyBean b = new ReplyBean();
                b.mUid = r.optJSONObject(i).optLong("uid");
                b.mUName = r.optJSONObject(i).optString("uName");
                b.mComment = r.optJSONObject(i).optString("comment");
                b.mDiffShowTime = r.optJSONObject(i).optString("time");
                mReplies.add(b);
            }
        }
    }
}
