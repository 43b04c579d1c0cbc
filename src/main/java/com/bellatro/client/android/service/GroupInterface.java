package com.bellatro.client.android.service;

/** The current user's place in topic groups. */
public interface GroupInterface {

    /** One of the GroupRoleType values; 0 when the user is not in the group. */
    int getGroupRole(int groupId);

    /** Records the role a group reply reported. */
    void setGroupRole(int groupId, int role);
}
