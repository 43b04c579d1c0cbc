/*
 * Parses a supply/demand timeline entry: state, id, city and industry code from the top level,
 * then the events array. Event types 0, 1 and 2 fill type0Content, type1Content and type2Content,
 * and type 2 also sets recruitType. It writes the user sentence with view type 7 to the adapter
 * bean and builds infoLabel, a bracketed city and industry name.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SupplyDemandBean
 * @Description: 供应/求购动态
 */
public class SupplyDemandBean extends TimelineUserBean {

    public String infoLabel;

    public String city;

    public String industryCode;

    public int state;

    public int  id;

    /**
     * Holds the content of the last event with type 0; later events of the same type overwrite
     * earlier ones, and it stays null if none occurs; the same holds for the next two fields.
     */
    public String  type0Content;

    public String  type1Content;

    public String  type2Content;

    public int recruitType;

    public int markCode;

    public int bestCode;

    public SupplyDemandBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);

        this.state = JSONUtils.getInt(timelineObj, "state", -1);
        this.id = JSONUtils.getInt(timelineObj, "id", -1);
        this.city = JSONUtils.getString(timelineObj, "city", "").trim();
        this.industryCode = JSONUtils.getString(timelineObj, "personIUCode", "").trim();

        // 拼接提示文字
        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
        StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font>");

        if (isBirthday) {
            tempStringBuilder.insert(0, "<img src='ic_birthday.png' />");
        }
        if (vipLevel > 0) {
            tempStringBuilder.append(" <img src='ic_list_vip.png' />");
        }

        appendCompanyAndJob(tempStringBuilder, userCompany, userJob);
        tempStringBuilder.append(" " + context.getString(R.string.text_trend_update_supply_or_demand_info));
        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 7;
        }

        // 事件数组
        JSONArray eventsArray = JSONUtils.getJSONArray(timelineObj, "events", JSONUtils.EMPTY_JSONARRAY);
        final int eventsArrayLength = eventsArray.length();
        for (int i = 0; i < eventsArrayLength; i++) {
            JSONObject obj = eventsArray.optJSONObject(i);

            int type = JSONUtils.getInt(obj, "type", -1);
            String content = JSONUtils.getString(obj, "content", "");
            // Events of any other type, including the -1 fallback, are ignored.
            switch (type) {
                case 0:
                    // 供应
                    type0Content = content;
                    break;

                case 1:
                    // 求购
                    type1Content = content;
                    break;

                case 2:
                    // 招聘 
                    type2Content = content;
                    // recruitType is read only from type-2 events and falls back to 0.
                    recruitType = JSONUtils.getInt(obj, "recruitType", 0);
                    break;
            }
        }

        // 最佳
        markCode = JSONUtils.getInt(timelineObj, "markCode", 0);
        bestCode = JSONUtils.getInt(timelineObj, "bestCode", 0);

        // A null lookup result makes the label show the text_other string instead of an industry
        // name.
        IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(this.industryCode);

        // Format example: city "Shanghai" with a known industry gives "[Shanghai,Name]"; without a
        // city it is "[Name]", since the comma is added only after a city.
        infoLabel = "[";
        if (StringUtils.isNotEmpty(this.city)) {
            infoLabel += this.city;
            infoLabel += ",";
        }
        if (industryUniteCode != null) {
            infoLabel += industryUniteCode.name;
        } else {
            infoLabel += context.getString(R.string.text_other);
        }
        infoLabel += "]";

        // 都未填写城市和行业时隐藏
        if (StringUtils.isEmpty(this.city, this.industryCode)) {
            infoLabel = "";
        }
    }

}
