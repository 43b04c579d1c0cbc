/*
 * Collects the counterpart users of a card-exchange summary entry. Every event's id goes into
 * idArray, and each distinct uid with its avatar goes into uidList and avatarList, with the
 * entry's own user added last if absent. The distinct count feeds a title with the number enlarged
 * 1.2 times, and the adapter text uses view type 20. When mOpCode is -2 it uses view type 42 and
 * the optional title instead.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitingCardBean extends TimelineUserBean {

    /**
     * Event ids in order, including -1 fallbacks and duplicates, followed by the adapter bean's
     * mId when one is given.
     */
    public JSONArray idArray;

    public String title;

    public String subtitle;

    /**
     * uidList and avatarList stay index-aligned, because an avatar is added only together with a
     * new uid.
     */
    public ArrayList<Long> uidList;

    public ArrayList<String> avatarList;

    public SpannableString titleSpannable;

    /**
     * 最近交换的XX名好友名片
     */
    public VisitingCardBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);

        this.title = JSONUtils.getString(timelineObj, "title", "").trim();
        this.subtitle = JSONUtils.getString(timelineObj, "subtitle", "").trim();

        uidList = new ArrayList<Long>();
        avatarList = new ArrayList<String>();
        idArray = new JSONArray();

        // 事件数组
        JSONArray eventsArray = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < eventsArray.length(); i++) {
            JSONObject data = eventsArray.optJSONObject(i);

            long uid = JSONUtils.getLong(data, "id", -1);
            idArray.put(uid);

            uid = JSONUtils.getLong(data, "uid", -1);
            String avatar = JSONUtils.getString(data, "avatar", "").trim();

            // Duplicate uids are dropped and only the first avatar seen for a uid is kept; e.g.
            // events with uids 5, 7, 5 give [5, 7].
            if (!uidList.contains(uid)) {
                uidList.add(uid);
                avatarList.add(avatar);
            }
        }

        if (timelineAdapterBean != null) {
            idArray.put(timelineAdapterBean.mId);
        }
        // The owner is counted too, so the shown number is at least 1; e.g. uids 5 and 7 plus
        // owner 9 give 3.
        if (!uidList.contains(userId)) {
            uidList.add(userId);
            avatarList.add(userAvatar);
        }

        String number = String.valueOf(uidList.size());
        String val = context.getString(R.string.text_n_friends_name_card_exchanged, number);
        titleSpannable = new SpannableString(val);

        // The span covers the first occurrence of the count's digits in the formatted string, e.g.
        // a count of 3 enlarges the first "3".
        int start = val.indexOf(number);
        int end = start + number.length();

        RelativeSizeSpan _2x = new RelativeSizeSpan(1.2f);
        titleSpannable.setSpan(_2x, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StringBuilder stringBuilder = new StringBuilder(context
                .getString(R.string.text_visiting_card_num, uidList.size()));
        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = stringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 20;

            if (timelineAdapterBean.mOpCode == -2) {
                if (StringUtils.isNotEmpty(this.title)) {
                    timelineAdapterBean.mHtmlTextInfo = this.title;
                    timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
                }

                timelineAdapterBean.mViewType = 42;
            }
        }
    }

}
