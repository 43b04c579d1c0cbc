package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.UserInfoBean;
import com.bellatro.client.android.jmessage.chat.helper.ChatHelper;
import com.bellatro.client.android.jmessage.chat.link.GroupMemberBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An IM group as the server sends it ({"groupId", "groupName", "groupDesc", "avatar", "memberCount",
 * "relationType", "ownerUid", "managerUids", "members", "applyUids", "invitedUids"}), or a section
 * title row of a group list. Also a row of ChatDbHelper's table: the lists stay in mJson.
 */
public class ImGroupBean extends UserInfoBean implements Serializable, AbstractBaseAdapter.AdapterBean {

    public long mGroupId;
    public String mGroupName = "", mGroupDesc = "", mAvatar = "";
    public int mMemberCount;
    /** Mine to the group: 0/2/4/5 may apply, 1 applied, 3 member. */
    public int mRelationType;
    public boolean mIsJoined;
    /** The server's group object (members and roles). */
    public String mJson = "{}";

    /** A title row: its text and colour. */
    public boolean mIsTitle;
    public int mTitleColor;

    /** Text and time of the group chat's newest message (loadLatestMessage). */
    public String mLatestMessage = "";
    public long mLatestMessageTime;

    public ImGroupBean() {
    }

    public ImGroupBean(String title, int color) {
        mIsTitle = true;
        mGroupName = title;
        mTitleColor = color;
    }

    public ImGroupBean(JSONObject json) {
        mGroupId = json.optLong("groupId");
        mGroupName = json.optString("groupName");
        mGroupDesc = json.optString("groupDesc");
        mAvatar = json.optString("avatar");
        mMemberCount = json.optInt("memberCount");
        mRelationType = json.optInt("relationType");
        mIsJoined = mRelationType == 3;
        mJson = json.toString();
    }

    public static ArrayList<ImGroupBean> parseList(JSONArray array, boolean joined) {
        ArrayList<ImGroupBean> list = new ArrayList<ImGroupBean>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(new ImGroupBean(array.optJSONObject(i)).joined(joined));
            }
        }
        return list;
    }

    /** A list sent as an object: its values are the groups. */
    public static ArrayList<ImGroupBean> parseList(JSONObject object, boolean joined) {
        JSONArray array = new JSONArray();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            array.put(object.opt(keys.next()));
        }
        return parseList(array, joined);
    }

    private ImGroupBean joined(boolean joined) {
        mIsJoined |= joined;
        return this;
    }

    private JSONObject json() {
        try {
            return new JSONObject(mJson);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private boolean listed(String key, long uid) {
        JSONArray a = json().optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optLong(i) == uid) {
                return true;
            }
        }
        return false;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public ArrayList<GroupMemberBean> getMembers() {
        ArrayList<GroupMemberBean> members = new ArrayList<GroupMemberBean>();
        for (UserAdapterBean u : UserAdapterBean.fromJSONArray(null, json().optJSONArray("members"), false)) {
            members.add(u);
        }
        return members;
    }

    public boolean isOwner(long uid) {
        return uid > 0 && json().optLong("ownerUid") == uid;
    }

    public boolean isCreator(long uid) {
        return isOwner(uid);
    }

    public boolean isAdmin(long uid) {
        return listed("managerUids", uid);
    }

    public boolean isManager(long uid) {
        return isAdmin(uid);
    }

    public boolean isMember(long uid) {
        for (GroupMemberBean m : getMembers()) {
            if (m.getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    /** Has applied to join. */
    public boolean isJoining(long uid) {
        return listed("applyUids", uid);
    }

    public boolean isInvited(long uid) {
        return listed("invitedUids", uid);
    }

    /** Cache key of the group's locally kept avatar picture. */
    public String getAvatarCacheKey() {
        return "im_group_avatar_" + mGroupId;
    }

    public String getAvatarCacheName() {
        return getAvatarCacheKey();
    }

    public String getAvatarKey() {
        return getAvatarCacheKey();
    }

    /** Reads the newest message of my conversation with the group. */
    public void loadLatestMessage(Context context) {
        Conversation c = JMessageClient.getGroupConversation(mGroupId);
        Message m = c == null ? null : c.getLatestMessage();
        mLatestMessage = m == null ? "" : ChatHelper.getText(m);
        mLatestMessageTime = m == null ? 0 : m.getCreateTime();
    }

    public void prepareDisplay(Context context) {
        if (!mIsTitle) {
            loadLatestMessage(context);
        }
    }
}
