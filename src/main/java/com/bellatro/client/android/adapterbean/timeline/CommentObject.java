package com.bellatro.client.android.adapterbean.timeline;

import org.json.JSONObject;

/** A comment on a timeline item, or a reply to one (toUid > 0). commentId is 0 until the server gives it. */
public class CommentObject {

    public long uid, toUid;
    public String userName, toUserName = "", content;
    public int commentId;

    public CommentObject(long uid, String userName, String content) {
        this.uid = uid;
        this.userName = userName;
        this.content = content;
    }

    public CommentObject(long uid, String userName, long toUid, String toUserName, String content) {
        this(uid, userName, content);
        this.toUid = toUid;
        this.toUserName = toUserName;
    }

    /** {"uid", "uName", "toUid", "toUName", "content", "commentId"} */
    CommentObject(JSONObject o) {
        this(o.optLong("uid"), o.optString("uName"), o.optLong("toUid"), o.optString("toUName"), o.optString("content"));
        commentId = o.optInt("commentId");
    }
}
