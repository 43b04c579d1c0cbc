/*
 * Records, for each inviter and group, which users were invited from this device. getInvitedUids
 * queries the rows that match myUid and groupId and collects their invitedUid values, giving an
 * empty list when none match. addInvite checks that list first and inserts a row only for a uid
 * not yet in it, so a repeated invitation adds nothing.
 */
package com.bellatro.client.android.jmessage.chat.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;

/** The users I invited to an IM group from this device (rows of "bellatro.db"). */
public class TempInviteMyFriendsToImGroupStore extends UserInfoBean {

    public long myUid, groupId, invitedUid;

    public static ArrayList<Long> getInvitedUids(long myUid, long groupId) {
        ArrayList<Long> uids = new ArrayList<Long>();
        for (TempInviteMyFriendsToImGroupStore row : AdapterBeanDao.queryList("bellatro.db", TempInviteMyFriendsToImGroupStore.class,
                null, "myUid = ? AND groupId = ?", new String[] { String.valueOf(myUid), String.valueOf(groupId) }, null, null, null)) {
            uids.add(row.invitedUid);
        }
        return uids;
    }

    public static void addInvite(long myUid, long groupId, long invitedUid) {
        // The whole list for the pair is read before each insert. With three users already
        // invited, a repeated uid is found by contains and skipped.
        if (!getInvitedUids(myUid, groupId).contains(invitedUid)) {
            TempInviteMyFriendsToImGroupStore row = new TempInviteMyFriendsToImGroupStore();
            row.myUid = myUid;
            row.groupId = groupId;
            row.invitedUid = invitedUid;
            AdapterBeanDao.insert("bellatro.db", TempInviteMyFriendsToImGroupStore.class, row.toContentValues());
        }
    }
}
