package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.TextUtils;

import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

/** The poster of a timeline item: {"uid", "uName", "avatar", "company", "job", "vipLevel", "isBirthday"}. */
public class TimelineUserBean {

    protected final Context context;
    /** HTML-escaped, as the beans put it into HTML. */
    public String userName, userAvatar, userCompany, userJob;
    public long userId;
    public int vipLevel;
    public boolean isBirthday;

    public TimelineUserBean(Context context, JSONObject timelineObj) {
        this.context = context;
        userId = timelineObj.optLong("uid");
        userName = TextUtils.htmlEncode(timelineObj.optString("uName"));
        userAvatar = timelineObj.optString("avatar");
        userCompany = timelineObj.optString("company");
        userJob = timelineObj.optString("job");
        vipLevel = timelineObj.optInt("vipLevel");
        isBirthday = timelineObj.optBoolean("isBirthday");
    }

    public User getCurrentUser() {
        return ServiceManager.getInstance(context).getCurrentUser();
    }

    /** Appends " company job" (escaped); empty parts are left out. */
    public void appendCompanyAndJob(StringBuilder sb, String company, String job) {
        for (String s : new String[] {company, job}) {
            if (!TextUtils.isEmpty(s)) sb.append(' ').append(TextUtils.htmlEncode(s.trim()));
        }
        sb.append(' ');
    }
}
