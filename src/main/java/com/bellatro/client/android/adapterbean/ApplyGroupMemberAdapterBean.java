/*
 * Parses a request to join a group. The applicant's user fields are read by UserAdapterBean's
 * constructor, then the group id and name are read from the same JSON object, defaulting to 0 and
 * "".
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A request to join one of my topic groups: the applicant (user fields) and the group. */
public class ApplyGroupMemberAdapterBean extends UserAdapterBean {

    public int mGroupId;
    public String mGroupName = "";

    public ApplyGroupMemberAdapterBean(Context context, JSONObject json) {
        super(context, json, false);
        mGroupId = json.optInt("groupId", 0);
        mGroupName = json.optString("groupName", "");
    }

    public static List<ApplyGroupMemberAdapterBean> fromJSONArray(Context context, JSONArray members) {
        List<ApplyGroupMemberAdapterBean> list = new ArrayList<ApplyGroupMemberAdapterBean>();
        // A null array gives an empty list, and entries that are not objects are skipped instead
        // of failing.
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject json = members.optJSONObject(i);
            if (json != null) {
                list.add(new ApplyGroupMemberAdapterBean(context, json));
            }
        }
        return list;
    }
}
