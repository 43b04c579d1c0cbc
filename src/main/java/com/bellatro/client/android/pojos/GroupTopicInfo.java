/*
 * Parses one topic of a topic group from a JSON object, reading every number and string field by
 * name; missing keys give 0 or an empty string. It also builds the display text for createTime
 * once, at construction.
 */
package com.bellatro.client.android.pojos;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/** A topic of a topic group; JSON keys are the field names, createTime in ms. */
public class GroupTopicInfo {

    public int id, groupId, vAuth, member, praiseCount, replyCount, isJing, isTop;
    public long uid, createTime;
    public String uName, avatar, company, job, subject, mobile, email, mShowCreateTimeText;

    public GroupTopicInfo(JSONObject o) {
        id = o.optInt("id");
        groupId = o.optInt("groupId");
        vAuth = o.optInt("vAuth");
        member = o.optInt("member");
        praiseCount = o.optInt("praiseCount");
        replyCount = o.optInt("replyCount");
        isJing = o.optInt("isJing");
        isTop = o.optInt("isTop");
        uid = o.optLong("uid");
        createTime = o.optLong("createTime");
        uName = o.optString("uName");
        avatar = o.optString("avatar");
        company = o.optString("company");
        job = o.optString("job");
        subject = o.optString("subject");
        mobile = o.optString("mobile");
        email = o.optString("email");
        // Uses the device's default time zone and locale. A missing or non-positive createTime
        // gives an empty string, so a reply without createTime (0) shows no time.
        mShowCreateTimeText = createTime > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime)) : "";
    }
}
