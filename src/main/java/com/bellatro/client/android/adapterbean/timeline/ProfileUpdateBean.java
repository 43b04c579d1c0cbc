/*
 * Builds the "profile updated" sentence for a timeline entry with view type 0. Before company and
 * job are appended, it fills them in when StringUtils.isEmpty reports the pair empty. For the
 * signed-in user they come from getCurrentUser(); for anyone else they come from a locally stored
 * user record, looked up by the current user's uid and this entry's userId.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.quadavik.db.BizAdapterBeanDao;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

public class ProfileUpdateBean extends TimelineUserBean {

    public ProfileUpdateBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject timelineObj, int friendRelationship) {
        super(context, timelineObj);
        String htmlColor = User.VipType.getNameColor(vipLevel, "#4771EB");
        StringBuilder tempStringBuilder = new StringBuilder("<font color='" + htmlColor + "'>" + userName + "</font>");
        if (isBirthday) {
            tempStringBuilder.insert(0, "<img src='ic_birthday.png' />");
        }
        if (vipLevel > 0) {
            tempStringBuilder.append(" <img src='ic_list_vip.png' />");
        }
        // 公司和职位都为空时，从当前用户或本地缓存中补全
        if (StringUtils.isEmpty(userCompany, userJob)) {
            // For the signed-in user both fields are overwritten from the current user, including
            // one that was already set.
            if (userId == getCurrentUser().uid) {
                userCompany = getCurrentUser().company;
                userJob = getCurrentUser().job;
            } else {
                UserAdapterBean userAdapterBean = BizAdapterBeanDao.getUser(getCurrentUser().uid, userId);
                if (userAdapterBean != null) {
                    // Only a field that is still empty is taken from the cached record, so a value
                    // from the JSON is kept.
                    if (StringUtils.isEmpty(userCompany)) {
                        userCompany = userAdapterBean.mCompany;
                    }
                    if (StringUtils.isEmpty(userJob)) {
                        // When the cached job starts with the department, the "department " prefix
                        // is stripped, e.g. department "Sales" and job "Sales Manager" give
                        // "Manager"; a job equal to "Sales" stays "Sales" because no space follows
                        // it.
                        if (StringUtils.isNotEmpty(userAdapterBean.mJob) && StringUtils.isNotEmpty(userAdapterBean.mDepartment) && userAdapterBean.mJob.startsWith(userAdapterBean.mDepartment)) {
                            userJob = userAdapterBean.mJob.replace(userAdapterBean.mDepartment + " ", "").trim();
                        } else {
                            userJob = userAdapterBean.mJob;
                        }
                    }
                }
            }
        }
        appendCompanyAndJob(tempStringBuilder, userCompany, userJob);
        tempStringBuilder.append(" " + context.getString(R.string.text_trend_profile_updated));
        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = tempStringBuilder.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 0;
        }
    }

}
