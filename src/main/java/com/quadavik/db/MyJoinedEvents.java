/*
 * Records which events a user has joined, as (uid, eventId) rows in "bellatro.db"; addEvent
 * inserts a pair and findByUidAndEventId looks one up.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

public class MyJoinedEvents extends UserInfoBean {
	
	public long uid;
	
	public int eventId;
	
	public MyJoinedEvents(){
	}
	
	public MyJoinedEvents(long uid, int eventId){
		this.uid = uid;
		this.eventId = eventId;
	}
	
	/**
	 * Unlike the lookup, this does no existence check before inserting; it returns whatever value
	 * the DAO insert gives back.
	 */
	public static long addEvent(long uid, int eventId){
		return AdapterBeanDao.insert("bellatro.db", MyJoinedEvents.class,
                new MyJoinedEvents(uid, eventId).toContentValues());
	}
	
	public static void clearAll(){
		AdapterBeanDao.deleteAll("bellatro.db", MyJoinedEvents.class);
	}
	
	public static MyJoinedEvents findByUidAndEventId(long uid, int eventId){
		return AdapterBeanDao.queryOne("bellatro.db", MyJoinedEvents.class,
                null, "uid = ? and eventId = ?", new String[] { String.valueOf(uid), String.valueOf(eventId) }, null,
                null, null);
	}
}
