/*
 * Tracks which local address-book contacts have been invited to a group, per owner uid, as (myUid,
 * groupId, invitedId) rows. addInvite inserts a triple only when it is absent, and getInvitedIds
 * lists the invited ids for one owner and group. It keys on local contact ids rather than user
 * ids.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 临时存储邀请本地通讯录联系人加群已发送的联系人ID
 */
public class TempInviteMyLocalContactsToMyGroupStore extends UserInfoBean {

    /**
     * 所属用户
     */
    public long myUid;
    
    /**
     * 群组ID
     */
    public int groupId;

    /**
     * 已邀请联系人ID
     */
    public long invitedId;

    public TempInviteMyLocalContactsToMyGroupStore() {
    }

    public TempInviteMyLocalContactsToMyGroupStore(long myUid,int groupId, long invitedId) {
        this.myUid = myUid;
        this.groupId = groupId;
        this.invitedId = invitedId;
    }

    /**
     * 获取已邀请的本地通讯录联系人ID
     */
    public static ArrayList<Long> getInvitedIds(long myUid,int groupId) {
        ArrayList<Long> invitedIds = new ArrayList<Long>();
        // Only the invitedId column is requested, which is the one field read from each row; the
        // list is empty rather than null when nothing matches.
        Iterator<TempInviteMyLocalContactsToMyGroupStore> iter = AdapterBeanDao.queryList("bellatro.db",
        		TempInviteMyLocalContactsToMyGroupStore.class, new String[] { "invitedId" }, "myUid = ? and groupId = ?",
                new String[] { String.valueOf(myUid),String.valueOf(groupId)}, null, null, null).iterator();
        while (iter.hasNext()) {
        	invitedIds.add(iter.next().invitedId);
        }
        return invitedIds;
    }


    /**
     * 清除所有记录
     */
    public static void clearAll() {
        AdapterBeanDao.deleteAll("bellatro.db", TempInviteMyLocalContactsToMyGroupStore.class);
    }

    public static void addInvite(long myUid,int groupId,long invitedId) {
        // The lookup before the insert keeps the triple unique when writes go through here; a
        // contact already invited to the group is left as it is.
        TempInviteMyLocalContactsToMyGroupStore tempInviteMyLocalContactToMyGroupStore = AdapterBeanDao.queryOne("bellatro.db",
        	TempInviteMyLocalContactsToMyGroupStore.class, null, "myUid = ? and groupId = ? and invitedId = ?",
                new String[] { String.valueOf(myUid),String.valueOf(groupId), String.valueOf(invitedId) }, null, null, null);
        if (tempInviteMyLocalContactToMyGroupStore == null) {
            AdapterBeanDao
                    .insert("bellatro.db", TempInviteMyLocalContactsToMyGroupStore.class,
                            new TempInviteMyLocalContactsToMyGroupStore(myUid,groupId, invitedId).toContentValues());
        }
    }

}
