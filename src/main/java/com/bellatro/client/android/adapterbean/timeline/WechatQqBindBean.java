/*
 * Records the source code of each event of a WeChat/QQ-binding timeline entry in sourceList. It
 * then builds the binding sentence (colored name, VIP badge, company and job, localized phrase)
 * and stores it on the adapter bean with view type 28.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: WechatQQBindBean
 * @Description: 绑定微信qq
 */
public class WechatQqBindBean extends TimelineUserBean {

	/**
	 * One entry per event in array order, with -1 for an event without a source; the list is
	 * filled here but plays no part in building the text.
	 */
	public final ArrayList<Integer> sourceList = new ArrayList<Integer>();

	public WechatQqBindBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
		super(context, timelineObj);

		sourceList.clear();

		// 事件数组
		JSONArray events = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);

		final int jsonArrayLength = events.length();
		for (int i = 0; i < jsonArrayLength; i++) {
			JSONObject object = events.optJSONObject(i);
			sourceList.add(JSONUtils.getInt(object, "source", -1));
		}

		// 拼接提示文字
		String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
		// Unlike the card-exchange, profile and supply/demand entries, no birthday icon is added
		// here.
		StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font>");

		if (vipLevel > 0) {
			tempStringBuilder.append(" <img src='ic_list_vip.png' />");
		}

		appendCompanyAndJob(tempStringBuilder, userCompany, userJob);
		tempStringBuilder.append(" " + context.getString(R.string.text_trend_wechat_qq_binded));
		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
			timelineAdapterBean.mViewType = 28;
		}
	}
}
