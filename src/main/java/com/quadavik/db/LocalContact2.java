/*
 * Stores local contacts in "bellatro.db", scoped by the owning uid and matched by clientId or
 * serverId. saveIfAbsent inserts a contact only when no row with the same clientId and uid exists.
 * The finders read contacts back for one uid.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class LocalContact2 extends UserInfoBean {
	
	public String clientId;
	
	public String chineseName;
	
	public String mobilePhone;
	
	public long serverId;
	
	public long uid;
	
	/**
	 * 是否通讯录联系人
	 */
	public int isContacts;

	/**
	 * 根据clientId和uid查找本地联系人
	 */
	public static LocalContact2 findByClientIdAndUid(String clientId,long uid) {
		return AdapterBeanDao.queryOne("bellatro.db", LocalContact2.class, 
				null, "clientId = ? and uid = ?", new String[]{clientId,String.valueOf(uid)}, null, null, null);
	}

	/**
	 * 根据uid查找本地联系人
	 */
	public static List<LocalContact2> findByUid(long uid) {
		// Rows whose serverId is -1 are excluded, so only contacts that carry a server id are
		// returned.
		return AdapterBeanDao.queryList("bellatro.db", LocalContact2.class, 
				null, "uid = ? and serverId != -1", new String[]{String.valueOf(uid)}, null, null, null);
	}

	/**
	 * 根据serverIds查找本地联系人
	 */
	public static List<LocalContact2> findByServerIds(ArrayList<Long> serverIds,long uid) {
		// Returns null, not an empty list, when serverIds is null or empty, so callers must check
		// for null.
		List<LocalContact2> lst = null;
		if(serverIds != null && !serverIds.isEmpty()){
			// Builds an IN list from the ids; for ids 5, 9 and 12 the clause becomes "serverId in
			// (5,9,12) and uid = ?".
			StringBuilder sb = new StringBuilder("(").append(serverIds.get(0));
			for (int i = 1; i < serverIds.size(); i++) {
				sb.append(",").append(serverIds.get(i));
			}
			sb.append(")");
			
			lst = AdapterBeanDao.queryList("bellatro.db", LocalContact2.class, 
					null, "serverId in " + sb.toString()+" and uid = ?", new String[]{String.valueOf(uid)}, null, null, null);
		}
		
		return lst;
	}

	public static final void clearAll() {
	   AdapterBeanDao.deleteAll("bellatro.db", LocalContact2.class);
    }
	
	/**
	 * An existing row is left untouched, so a second call with a changed name or phone doesn't
	 * update the stored contact.
	 */
	public void saveIfAbsent(){
        LocalContact2 cc = findByClientIdAndUid(clientId,uid);
        if (cc == null) {
            AdapterBeanDao.insert("bellatro.db", LocalContact2.class, toContentValues());
        } 
	}
}
