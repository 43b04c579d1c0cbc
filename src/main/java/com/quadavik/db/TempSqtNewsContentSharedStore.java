/*
 * Records content a user has already sent to a group, keyed by owner uid, content text and group
 * id. findByContent checks for an exact match on all three, and saveRecord inserts the current
 * object's values. clearAll drops every owner's records.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

/***************************************************************************
 * 公用临时的内容是否已经被发过的数据存储对象。
 **************************************************************************/
public class TempSqtNewsContentSharedStore extends UserInfoBean {

    /**
     * 拥有者ID
     */
    public long mMyUid;
    
    /**
     * 发送内容
     */
    public String mContent;
    
    /**
     * 发送内容群聊ID
     */
    public int mGroupId;
    
    public TempSqtNewsContentSharedStore(){
    }
    
    public TempSqtNewsContentSharedStore(long myUid,String content,int groupId){
    	this.mMyUid = myUid;
    	this.mContent = content;
    	this.mGroupId = groupId;
    }

    /**
     * 查找指定发送内容
     * @param myUid 拥有者ID
     * @param content 发送内容
     * @param groupId 发送内容的群组ID
     */
	public static final synchronized TempSqtNewsContentSharedStore findByContent(long myUid,String content,int groupId) {
		// The content must match the stored text exactly, character for character, together with
		// the same uid and group id.
		return AdapterBeanDao.queryOne("bellatro.db", TempSqtNewsContentSharedStore.class,
				null, "mMyUid=? AND mContent=? AND mGroupId=?", new String[]{String.valueOf(myUid),content,String.valueOf(groupId)},
				null, null, null);
	}
	
    /**
     * 清空所有表格记录
     */
	public static final void clearAll(){
		AdapterBeanDao.deleteAll("bellatro.db", TempSqtNewsContentSharedStore.class);
	}
	
	/**
	 * 保存一条记录到表格
	 */
	public void saveRecord() {
		// Inserts without looking for an existing row, so a caller that wants one row per content
		// checks findByContent first.
		AdapterBeanDao.insert("bellatro.db", getClass(), toContentValues());
	}
}
