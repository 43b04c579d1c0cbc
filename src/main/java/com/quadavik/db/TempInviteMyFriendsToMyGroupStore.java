/*
 * Tracks which users have already been sent an invitation to a given group, scoped by the owning
 * uid. addInvite and addInvites insert a (myUid, groupId, invitedUid) row only when that triple is
 * absent. getInvitedUids returns the invited ids for one owner and group. clearAll empties the
 * table for all owners.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 临时存储邀请我的客户加群已发送的用户ID
 */
public class TempInviteMyFriendsToMyGroupStore extends UserInfoBean {

    /**
     * 所属用户
     */
    public long myUid;

    /**
     * 群组ID
     */
    public int groupId;

    /**
     * 已邀请用户ID
     */
    public long invitedUid;
    
    public TempInviteMyFriendsToMyGroupStore(){
    }
    
    public TempInviteMyFriendsToMyGroupStore(long myUid,int groupId,long invitedUid){
    	this.myUid = myUid;
    	this.groupId = groupId;
    	this.invitedUid = invitedUid;
    }

    /**
     * 获取已邀请uid数组
     */
    public static ArrayList<Long> getInvitedUids(long myUid,int groupId){
    	ArrayList<Long> invitedUids = new ArrayList<Long>();
    	// Reads full rows and keeps only invitedUid; an owner and group with no invites give an
    	// empty list, not null.
    	Iterator<TempInviteMyFriendsToMyGroupStore> iter = AdapterBeanDao.queryList("bellatro.db", TempInviteMyFriendsToMyGroupStore.class,
        		null, "myUid = ? and groupId = ?", new String[] { String.valueOf(myUid),String.valueOf(groupId)}, null,
                null, null).iterator();
    	while (iter.hasNext()) {
			invitedUids.add(iter.next().invitedUid);
		}
    	return invitedUids;
    }
    
    /**
     * 清除所有记录
     */
    public static void clearAll(){
    	AdapterBeanDao.deleteAll("bellatro.db", TempInviteMyFriendsToMyGroupStore.class);
    }
    
    /**
     * 增加新邀请记录
     */
    public static void addInvite(long myUid,int groupId,long invitedUid) {
    	// Skips the insert when the triple is already stored, so inviting the same user again adds
    	// no duplicate row through this method.
    	TempInviteMyFriendsToMyGroupStore tempInviteMyFriendsToMyGroupStore = 
    			AdapterBeanDao.queryOne("bellatro.db", TempInviteMyFriendsToMyGroupStore.class, 
            		null, "myUid = ? and groupId = ? and invitedUid = ?", 
            		new String[]{String.valueOf(myUid),String.valueOf(groupId),String.valueOf(invitedUid)}, null, null, null);
    	if(tempInviteMyFriendsToMyGroupStore == null){
    		AdapterBeanDao.insert("bellatro.db", TempInviteMyFriendsToMyGroupStore.class, 
    				new TempInviteMyFriendsToMyGroupStore(myUid,groupId,invitedUid).toContentValues());
    	}
    }
    
    /**
     * 增加邀请记录
     */
    public static void addInvites(long myUid,int groupId,List<Long> invitedUids){
    	// Each id goes through its own lookup and insert; the loop unboxes each element, so a null
    	// element throws NullPointerException, and so does a null list.
    	for (long invitedUid : invitedUids) {
			addInvite(myUid,groupId,invitedUid);
		}
    }
    
}
