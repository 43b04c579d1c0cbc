/*
 * Reads the events of a social-account binding entry and records each event's source code. It
 * decides whether a Weibo binding (source 0), a LinkedIn binding (source 1), or both are reported.
 * The Weibo sentence goes to the adapter bean's main text, while the LinkedIn sentence is kept on
 * this bean in linkedinHtml and linkedinText. When both apply, the LinkedIn sentence leaves out
 * the user prefix.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindWeiboLinkedinBean extends TimelineUserBean {

    /**
     * Set only when hasLinkedin is true and null otherwise, so check hasLinkedin before reading it
     * or linkedinText.
     */
    public String linkedinHtml;

    public Spanned linkedinText;

    public boolean hasSinaWeibo;

    public boolean hasLinkedin;

    /**
     * Raw source code of each event in array order, including -1 fallbacks, unknown codes and
     * duplicates.
     */
    public final ArrayList<Integer> sourceList = new ArrayList<Integer>();

    // <events>
    // <source>1</source> 绑定的社交网络源[ 0 ‐ 微博绑定 ‐ 1 ‐ linkedin 绑定 ]
    // </events>

    public BindWeiboLinkedinBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj,
            int friendRelationship) {
        super(context, timelineObj);

        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");

        hasSinaWeibo = false;
        hasLinkedin = false;

        sourceList.clear();

        // 事件数组
        JSONArray events = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);

        final int jsonArrayLength = events.length();
        for (int i = 0; i < jsonArrayLength; i++) {
            JSONObject object = events.optJSONObject(i);
            int source = JSONUtils.getInt(object, "source", -1);
            sourceList.add(source);
            // Codes other than 0 and 1 are kept in sourceList but set neither flag.
            if (source == 0) {
                hasSinaWeibo = true;
            } else if (source == 1) {
                hasLinkedin = true;
            }
        }

        // 未指定来源时默认为微博
        if (!hasSinaWeibo && !hasLinkedin) {
            // An empty events array, or one with only unknown codes, is treated as a Weibo
            // binding, so at least one flag is true from here on.
            hasSinaWeibo = true;
        }

        StringBuilder tempStringBuilder = new StringBuilder();
        if (hasSinaWeibo) {
            // 拼接提示文字
            tempStringBuilder.append("<font color='" + htmlColor + "'>" + userName + "</font>");
            if (vipLevel > 0) {
                tempStringBuilder.append(" <img src='ic_list_vip.png' />");
            }
            appendCompanyAndJob(tempStringBuilder, userCompany, userJob);
            tempStringBuilder.append(" ");
            tempStringBuilder.append(context.getString(R.string.text_trend_bind_sina_weibo));
            if (timelineAdapterBean != null) {
                timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
                timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            }
        }
        if (hasLinkedin) {
            // The builder is cleared so the LinkedIn text does not repeat the Weibo sentence; e.g.
            // events [0, 1] give a LinkedIn text that is only the localized LinkedIn phrase, since
            // the name already leads the Weibo line.
            tempStringBuilder.delete(0, tempStringBuilder.length());
            if (!hasSinaWeibo) {
                tempStringBuilder.append("<font color='" + htmlColor + "'>" + userName + "</font>");
                if (vipLevel > 0) {
                    tempStringBuilder.append(" <img src='ic_list_vip.png' />");
                }
                appendCompanyAndJob(tempStringBuilder, userCompany, userJob);
                tempStringBuilder.append(" ");
            }
            tempStringBuilder.append(context.getString(R.string.text_trend_bind_linkedin));

            linkedinHtml = tempStringBuilder.toString();
            linkedinText = Html.fromHtml(linkedinHtml, TimelineAdapter.imageGetter, null);
        }

        if (timelineAdapterBean != null) {
            // When only source 1 is present, the adapter bean's text is left untouched and only
            // this view type is set, because the LinkedIn sentence lives on this bean instead.
            timelineAdapterBean.mViewType = 6;
        }

    }

}
