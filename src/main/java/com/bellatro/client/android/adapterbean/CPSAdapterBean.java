package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/** A comment, praise or spread notice ({"type": "comment"|"praise"|"spread", ...}); a comment carries its comment. */
public class CPSAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public final String mType, mUName;
    public final CommentAdapterBean mCommentAdapterBean;

    public CPSAdapterBean(JSONObject json) {
        mType = json.optString("type");
        mUName = json.optString("uName");
        mCommentAdapterBean = "comment".equals(mType) ? new CommentAdapterBean(json) : null;
    }
}
