/*
 * Tracks which users a message has already been sent to during a send to several recipients, per
 * owner uid. addSend inserts a (myUid, invitedUid) pair only when it is absent, and getInvitedUids
 * lists the recipients so far. clearAll empties the table for every owner, which resets the
 * tracking.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 临时存储同时发送消息已发送的用户ID
 */
public class TempSendStore extends UserInfoBean {

    /**
     * 所属用户
     */
    public long myUid;

    /**
     * 已邀请用户ID
     */
    public long invitedUid;
    
    public TempSendStore(){
    }
    
    public TempSendStore(long myUid,long invitedUid){
    	this.myUid = myUid;
    	this.invitedUid = invitedUid;
    }

    /**
     * 获取已邀请的好友ID
     */
    public static ArrayList<Long> getInvitedUids(long myUid){
    	ArrayList<Long> invitedUids = new ArrayList<Long>();
    	// Returns an empty list, not null, when the owner has no recorded sends; no order is
    	// requested, so the ids come back in whatever order the query yields.
    	Iterator<TempSendStore> iter = AdapterBeanDao.queryList("bellatro.db", TempSendStore.class,
        		null, "myUid = ?", new String[] { String.valueOf(myUid) }, null,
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
    	AdapterBeanDao.deleteAll("bellatro.db", TempSendStore.class);
    }
    
    /**
     * 若不存在相同记录则新增发送记录
     */
    public static void addSend(long myUid,long invitedUid) {
    	// The lookup keeps each pair unique, so recording the same recipient twice stores one row.
    	TempSendStore tempSendStore = 
    			AdapterBeanDao.queryOne("bellatro.db", TempSendStore.class, 
            		null, "myUid = ? and invitedUid = ?", 
            		new String[]{String.valueOf(myUid),String.valueOf(invitedUid)}, null, null, null);
    	if(tempSendStore == null){
    		AdapterBeanDao.insert("bellatro.db", TempSendStore.class, 
    				new TempSendStore(myUid,invitedUid).toContentValues());
    	}
    }
    
}
