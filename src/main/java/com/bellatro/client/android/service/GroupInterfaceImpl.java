package com.bellatro.client.android.service;

import android.util.SparseIntArray;

/** Group roles of one user, as the group replies report them (kept in memory). */
final class GroupInterfaceImpl implements GroupInterface {

    final long userId;
    final SparseIntArray roles = new SparseIntArray();

    GroupInterfaceImpl(User user) {
        userId = user.uid;
    }

    @Override
    public int getGroupRole(int groupId) {
        return roles.get(groupId, 0);
    }

    @Override
    public void setGroupRole(int groupId, int role) {
        roles.put(groupId, role);
    }
}
