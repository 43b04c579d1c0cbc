/*
 * Builds the company-verification sentence for a timeline entry, reading the company id and name
 * from the first event. The HTML and its parsed Spanned are stored on the adapter bean with view
 * type 22.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CompanyValidateBean
 * @Description: 公司认证动态
 */
public class CompanyValidateBean extends TimelineUserBean {

    public int companyId;

    public String companyName;

    public CompanyValidateBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);

        // 拼接提示文字
        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
        StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font>");

        if (vipLevel > 0) {
            tempStringBuilder.append(" <img src='ic_list_vip.png' />");
        }

        appendCompanyAndJob(tempStringBuilder, userCompany, userJob);
        tempStringBuilder.append(" ");

        // 事件数组
        JSONArray events = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);

        // With no events only the user prefix and a trailing space are shown, and companyId and
        // companyName keep their defaults 0 and null.
        if (JSONUtils.isNotEmpty(events)) {
            JSONObject userJson = events.optJSONObject(0);

            // -1 marks a first event without an id.
            companyId = JSONUtils.getInt(userJson, "id", -1);
            companyName = JSONUtils.getString(userJson, "companyName", "").trim();

            // 您的公司已经认证成功
            tempStringBuilder.append(context.getString(R.string.text_trend_company_already_validate, "<font color='#4771EB'>" + InputValidator.htmlEscape(companyName) + "</font>"));
        }

        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 22;
        }
    }

}
