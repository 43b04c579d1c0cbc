/*
 * Holds a group topic comment and its replies, either parsed from server JSON or created locally
 * for the current user before it is stored. On both paths DateFormatUtils.formatShowTime turns the
 * create time into display text during construction, so that text is fixed at that moment and is
 * not refreshed later.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comment on a group topic: {"id", "uid", "uName", "avatar", "vAuth", "content", "createTime",
 * "replies": [{"replyId", "commentId", "uid", "uName", "vAuth", "content", "createTime"}]}.
 */
public class GroupTopicCommentAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int id, vAuth;
    public long uid;
    public String uName = "", avatar = "", content = "", showCreateTimeText = "";
    public final List<CommentReply> replies = new ArrayList<CommentReply>();

    public static class CommentReply {
        public String content, showCreateTimeText, uName;
        public int replyId, commentId, vAuth;
        public long uid;
    }

    /**
     * Used only by create, which fills the fields by hand, so id stays 0.
     */
    private GroupTopicCommentAdapterBean() {
    }

    public GroupTopicCommentAdapterBean(JSONObject o) {
        id = o.optInt("id");
        uid = o.optLong("uid");
        uName = o.optString("uName");
        avatar = o.optString("avatar");
        vAuth = o.optInt("vAuth");
        content = o.optString("content");
        // A missing createTime becomes 0 before it is formatted.
        showCreateTimeText = DateFormatUtils.formatShowTime(o.optLong("createTime"));
        JSONArray rs = o.optJSONArray("replies");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            // Each reply entry must be a JSON object; otherwise r is null and the next line
            // throws.
            JSONObject r = rs.optJSONObject(i);
            CommentReply reply = new CommentReply();
            reply.replyId = r.optInt("replyId");
            // A reply without a commentId is tied to this comment's id, which was parsed above.
            reply.commentId = r.optInt("commentId", id);
            reply.uid = r.optLong("uid");
            reply.uName = r.optString("uName");
            reply.vAuth = r.optInt("vAuth");
            reply.content = r.optString("content");
            reply.showCreateTimeText = DateFormatUtils.formatShowTime(r.optLong("createTime"));
            replies.add(reply);
        }
    }

    /** A comment of the current user not yet stored (id 0). */
    public static GroupTopicCommentAdapterBean create(User user, String content) {
        GroupTopicCommentAdapterBean b = new GroupTopicCommentAdapterBean();
        b.uid = user.uid;
        b.uName = user.chineseName;
        b.avatar = user.avatar;
        b.vAuth = user.vAuth;
        b.content = content;
        // Stamps the comment with the device's current time, because no server time exists for it
        // yet.
        b.showCreateTimeText = DateFormatUtils.formatShowTime(System.currentTimeMillis());
        return b;
    }
}
