/*
 * Remembers, for each user, whether a praise or spread action has been done on an item, with one
 * row per (myUid, dynamicId, type). setPraiseOrSpread writes the flag by update or insert, and
 * isPraiseOrSpread reads it back, treating a missing row as false. The type constants tell
 * timeline praise, timeline spread and group topic praise apart within the same table.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

public class PraiseOrSpreadStore extends UserInfoBean {

	/**
	 * 点赞
	 */
	public static final int TYPE_TIMELINE_PRAISE = 0;
	
	/**
	 * 转发
	 */
	public static final int TYPE_TIMELINE_SPREAD = 1;
	
	/**
	 * 群组话题点赞
	 */
	public static final int TYPE_GROUP_TOPIC_PRAISE = 2;
	
    public long myUid;
    
    public int dynamicId;
    
    public int type;
    
    public boolean isPraiseOrSpread;
    
    public PraiseOrSpreadStore(){
    }
    
    public PraiseOrSpreadStore(long myUid,int dynamicId,int type,boolean isPraiseOrSpread){
    	this.myUid = myUid;
    	this.dynamicId = dynamicId;
    	this.type = type;
    	this.isPraiseOrSpread = isPraiseOrSpread;
    }

    /**
     * 清空表格数据
     */
    public static void clearAll(){
        AdapterBeanDao.deleteAll("bellatro.db", PraiseOrSpreadStore.class);
    }
    
    /**
     * 设置是否已执行
     */
    public static void setPraiseOrSpread(long myUid,int dynamicId, int type, 
    		boolean isPraiseOrSpread) {
    	// Looks up the existing row first so the write below can choose between insert and update,
    	// keeping at most one row per key when writes go through here.
    	PraiseOrSpreadStore praiseOrSpreadStore = AdapterBeanDao.queryOne("bellatro.db", PraiseOrSpreadStore.class,
        		null, "myUid = ? AND dynamicId = ? AND type = ?", new String[] { String.valueOf(myUid),String.valueOf(dynamicId),String.valueOf(type)}, null,
                null, null);
    	// The same values serve both branches; on update the key columns are rewritten with their
    	// current values and only isPraiseOrSpread changes.
    	PraiseOrSpreadStore userPraiseOrSpreadStore = new PraiseOrSpreadStore(myUid, dynamicId, type, isPraiseOrSpread);
    	if(praiseOrSpreadStore == null){
    		AdapterBeanDao.insert("bellatro.db", PraiseOrSpreadStore.class,
    				userPraiseOrSpreadStore.toContentValues());
    	}else{
    		AdapterBeanDao.update("bellatro.db", PraiseOrSpreadStore.class,
    				userPraiseOrSpreadStore.toContentValues(), "myUid = ? AND dynamicId = ? AND type = ?",
        			new String[] { String.valueOf(myUid),String.valueOf(dynamicId),String.valueOf(type)});
    	}
    }
    
    /**
     * 判断是否已赞或者已转发过
     */
    public static boolean isPraiseOrSpread(long myUid,int dynamicId, int type) {
    	PraiseOrSpreadStore praiseOrSpreadStore = AdapterBeanDao.queryOne("bellatro.db", PraiseOrSpreadStore.class,
        		null, "myUid = ? AND dynamicId = ? AND type = ?", new String[] { String.valueOf(myUid),String.valueOf(dynamicId),String.valueOf(type)}, null,
                null, null);
    	// A missing row counts as not done, so storing false and never storing anything read the
    	// same.
    	return praiseOrSpreadStore != null ? praiseOrSpreadStore.isPraiseOrSpread : false;
    }
    
}
