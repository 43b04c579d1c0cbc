/*
 * Builds two texts for a comment entry. The header sentence (user name, VIP badge, company and
 * job, localized phrase) goes onto the adapter bean with view type 9, and descHtml comes from the
 * first event's description. From that first event it also reads id, gtype and href, and pulls the
 * nid number out of the href. The top-level comment text is stored separately.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.service.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CommentBean
 * @Description: 评论
 */
public class CommentBean extends TimelineUserBean {

    public long id;

    public int gtype;

    public String desc;

    public Spanned descHtml;

    public String href;

    /**
     * Stays 0 when href is empty, holds no "Nid=" followed by digits, or the digits overflow an
     * int.
     */
    public int nid;

    public String comment;

    public CommentBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);

        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
        StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font> ");
        if (vipLevel > 0) {
            tempStringBuilder.append("<img src='ic_list_vip.png' /> ");
        }

        appendCompanyAndJob(tempStringBuilder, userCompany, userJob);

        tempStringBuilder.append(context.getString(R.string.text_comment_it));
        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 9;
        }

        // The same builder is reused for the description, so it is emptied once the header text
        // has been stored.
        tempStringBuilder.delete(0, tempStringBuilder.length());

        // 事件数组
        JSONArray eventsArray = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(eventsArray)) {
            JSONObject obj = eventsArray.optJSONObject(0);

            this.desc = JSONUtils.getString(obj, "desc", "").trim();
            this.gtype = JSONUtils.getInt(obj, "gtype", 2);
            this.href = JSONUtils.getString(obj, "href", "").trim();
            this.id = JSONUtils.getLong(obj, "id", -1);
            if (StringUtils.isNotEmpty(this.href)) {
                try {
                    // Takes the first "Nid=" plus digits, e.g. an href containing "Nid=42&x=1"
                    // yields 42; a NumberFormatException from a value above Integer.MAX_VALUE is
                    // caught below and leaves nid at 0.
                    Pattern pa = Pattern.compile("Nid=\\d+");
                    Matcher ma = pa.matcher(this.href);
                    if(ma.find()) {
                        String nidString = ma.group();
                        if (StringUtils.isNotEmpty(nidString)) {
                            this.nid = Integer.valueOf(nidString.replaceAll("Nid=", ""));
                        }
                    }
                } catch (Exception e) {
                }
            }
            
            if (StringUtils.isNotEmpty(this.desc)) {
            	tempStringBuilder.append(this.desc);
            }
        }
        // Newlines become <br/> so Html.fromHtml keeps line breaks; with no events or an empty
        // desc, descHtml is parsed from an empty string.
        descHtml = Html.fromHtml(tempStringBuilder.toString().replaceAll("\n", "<br/>"), TimelineAdapter.imageGetter, null);

        this.comment = JSONUtils.getString(timelineObj, "comment", "").trim();
        if (StringUtils.isEmpty(comment)) {
            // An empty comment is replaced by a single space, so comment is never empty after
            // construction.
            comment = " ";
        }
    }

}
