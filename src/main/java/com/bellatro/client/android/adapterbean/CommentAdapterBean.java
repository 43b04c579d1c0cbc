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

    public CommentAdapterBean(JSONObject json) {
        mUid = json.optLong("uid");
        mUName = json.optString("uName");
        mComment = json.optString("comment");
        typeOf = json.optInt("typeOf");
        typeId = json.optLong("typeId");
    }
}
