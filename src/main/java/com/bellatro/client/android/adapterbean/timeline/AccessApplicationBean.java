/*
 * Builds the HTML summary line for an access-application timeline entry: the user name in its VIP
 * color, an optional VIP badge, company and job, then a localized phrase. The HTML and its parsed
 * Spanned go onto the supplied adapter bean.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

/**
 * 
 * @ClassName: AccessApplicationBean
 */
public class AccessApplicationBean extends TimelineUserBean {

    public AccessApplicationBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);

        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
        StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font>");

        if (vipLevel > 0) {
            tempStringBuilder.append(" <img src='ic_list_vip.png' />");
        }

        appendCompanyAndJob(tempStringBuilder, userCompany, userJob);

        tempStringBuilder.append(" ").append(context.getString(R.string.text_trend_access_application_v));

        // A null adapter bean still lets the superclass read the JSON; only the display text and
        // view type 13 are skipped.
        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 13;
        }
    }
}
