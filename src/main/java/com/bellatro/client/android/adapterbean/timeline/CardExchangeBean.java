/*
 * Turns a card-exchange timeline entry into an HTML sentence naming the user and every counterpart
 * from the events array, separated by commas, and stores it on the adapter bean with view type 1.
 * It also copies the uid and trimmed avatar of up to the first seven events into the numbered uid
 * and avatar fields. Those uids are appended to uidList in the same order.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CardExchangeBean
 * @Description: 名片交换
 */
public class CardExchangeBean extends TimelineUserBean {

    /**
     * The numbered pairs hold the first seven counterparts; a pair past the event count keeps its
     * defaults 0 and null, e.g. with three events only uid0 to uid2 and avatar0 to avatar2 are
     * filled.
     */
    public long uid0;

    public String avatar0;

    public long uid1;

    public String avatar1;

    public long uid2;

    public String avatar2;

    public long uid3;

    public String avatar3;

    public long uid4;

    public String avatar4;

    public long uid5;

    public String avatar5;

    public long uid6;

    public String avatar6;

    /**
     * Holds the uids copied into the numbered fields, in event order, so its size is the smaller
     * of the event count and 7; events past the seventh appear in the text but not here.
     */
    public ArrayList<Long> uidList = new ArrayList<Long>();

    public CardExchangeBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);

        // 事件数组
        JSONArray eventsArray = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);

        // 拼接提示文字
        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
        StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font>");

        if (isBirthday) {
            // Inserted at position 0 so the birthday icon comes before the colored name.
            tempStringBuilder.insert(0, "<img src='ic_birthday.png' />");
        }
        if (vipLevel > 0) {
            tempStringBuilder.append(" <img src='ic_list_vip.png' />");
        }

        appendCompanyAndJob(tempStringBuilder, userCompany, userJob);

        // With an empty events array the sentence still reads name, the localized "and" phrase,
        // then the exchanged phrase, with no counterpart between them.
        tempStringBuilder.append(" " + context.getString(R.string.text_trend_and) + " ");

        final int eventsArrayLength = eventsArray.length();
        for (int i = 0; i < eventsArrayLength; i++) {
            JSONObject eventObj = eventsArray.optJSONObject(i);

            String uName = JSONUtils.getString(eventObj, "uName", "");
            String company = JSONUtils.getString(eventObj, "company", "").trim();
            String job = JSONUtils.getString(eventObj, "job", "").trim();

            // Counterpart names are HTML-escaped before insertion and always use the fixed color,
            // whatever their own VIP level.
            tempStringBuilder.append("<font color='#4771EB'>" + InputValidator.htmlEscape(uName) + "</font>");
            appendCompanyAndJob(tempStringBuilder, company, job);
            // The separator goes after every counterpart except the last, e.g. three events give
            // A, B, C with no trailing comma.
            if (i < eventsArrayLength - 1) {
                tempStringBuilder.append("<font color='#4771EB'>" + ", " + "</font>");
            }
        }

        tempStringBuilder.append(" " + context.getString(R.string.text_trend_card_is_exchanged));
        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 1;
        }

        if (eventsArrayLength > 0) {
            JSONObject obj = eventsArray.optJSONObject(0);
            // An event without a uid yields the -1 fallback, and that -1 is still added to
            // uidList.
            this.uid0 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar0 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid0);
        }
        if (eventsArrayLength > 1) {
            JSONObject obj = eventsArray.optJSONObject(1);
            this.uid1 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar1 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid1);
        }
        if (eventsArrayLength > 2) {
            JSONObject obj = eventsArray.optJSONObject(2);
            this.uid2 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar2 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid2);
        }
        if (eventsArrayLength > 3) {
            JSONObject obj = eventsArray.optJSONObject(3);
            this.uid3 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar3 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid3);
        }
        if (eventsArrayLength > 4) {
            JSONObject obj = eventsArray.optJSONObject(4);
            this.uid4 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar4 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid4);
        }
        if (eventsArrayLength > 5) {
            JSONObject obj = eventsArray.optJSONObject(5);
            this.uid5 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar5 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid5);
        }
        if (eventsArrayLength > 6) {
            JSONObject obj = eventsArray.optJSONObject(6);
            this.uid6 = JSONUtils.getLong(obj, "uid", -1);
            this.avatar6 = JSONUtils.getString(obj, "avatar", "").trim();
            uidList.add(uid6);
        }
    }

}
