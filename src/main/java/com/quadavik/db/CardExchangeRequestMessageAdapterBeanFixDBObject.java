/*
 * Persists card exchange request records for each user in a per-uid table in "bellatro.db", keyed
 * by the request's mId, with the request JSON stored as text. A record is built from an adapter
 * bean plus its JSON. saveWithType then writes a "typeOf" field into that JSON before saveOrUpdate
 * inserts or updates the row. Queries, counts and deletes all resolve the table through
 * tableName(myUid), so every caller must pass the same uid that was used when saving.
 */
package com.quadavik.db;

import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardExchangeRequestMessageAdapterBeanFixDBObject extends UserInfoBean {

	public int mId;
	
	public long mRequestTime;
	
	public String mJsonText;
	
	public CardExchangeRequestMessageAdapterBeanFixDBObject() {
	}
	
	/**
	 * Copies the id and request time from the adapter bean and serializes the JSON object to a
	 * string, so later edits to that JSON object don't reach this record.
	 */
	public CardExchangeRequestMessageAdapterBeanFixDBObject(CardExchangeRequestMessageAdapterBean adapterBean, JSONObject cardExchangeRequestJSONObject) {
		mId = adapterBean.mId;
		mRequestTime = adapterBean.mRequestTime;
		mJsonText = cardExchangeRequestJSONObject.toString();
	}

	public static CardExchangeRequestMessageAdapterBeanFixDBObject queryByMId(long myUid, long mId){
		return AdapterBeanDao.queryOneInTable("bellatro.db",tableName(myUid), CardExchangeRequestMessageAdapterBeanFixDBObject.class,null,"mId = ?",
				new String[]{String.valueOf(mId)},null,null,null);
	}
	
	/**
	 * 在 [startTime,endTime] 之间查询名片交换请求记录列表
	 */
	public static ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> queryByRequestTimeRange(long myUid,long startTime,long endTime){
		// Both bounds are inclusive and results come newest first; for example, startTime 100 and
		// endTime 200 returns rows with mRequestTime 200 down to 100.
		return AdapterBeanDao.queryListInTable("bellatro.db", tableName(myUid),
				CardExchangeRequestMessageAdapterBeanFixDBObject.class, null, "mRequestTime >= ? AND mRequestTime <= ?", 
				new String[]{String.valueOf(startTime),String.valueOf(endTime)}, null, null, "mRequestTime DESC");
	}
	
	public static void deleteById(long myUid, long id){
		// Deletes by the row's _id column, not by mId, so callers need an id taken from a stored
		// row.
		AdapterBeanDao.deleteRows("bellatro.db", tableName(myUid), "_id = ?", new String[]{String.valueOf(id)});
	}
	
	public static int countByMId(long myUid,long mId){
		return AdapterBeanDao.countInTable("bellatro.db",tableName(myUid),"mId = ?",new String[]{String.valueOf(mId)});
	}

	private static String tableName(long myUid){
        return AdapterBeanDao.tableName(CardExchangeRequestMessageAdapterBeanFixDBObject.class, myUid);
    }

	/**
	 * Looks the record up by mId: an existing row with that mId is updated, otherwise a new row is
	 * inserted, which keeps one row per mId when writes go through here.
	 */
	private void saveOrUpdate(long myUid) {
		CardExchangeRequestMessageAdapterBeanFixDBObject targetObj = queryByMId(myUid,mId);
		String tableName = tableName(myUid);
		if (targetObj != null) {
			AdapterBeanDao.updateInTable("bellatro.db", tableName, toContentValues(),"mId = ?",new String[]{String.valueOf(mId)});
		}else {
			AdapterBeanDao.insertIntoTable("bellatro.db",tableName, toContentValues());
		}
	}

	/**
	 * Throws JSONException when mJsonText isn't valid JSON, and then nothing is saved; a "typeOf"
	 * key already in the JSON is replaced.
	 */
	public void saveWithType(long myUid, int typeOf) throws JSONException {
		// 将typeOf参数放入json中
		JSONObject jsonObject = new JSONObject(mJsonText);
		jsonObject.put("typeOf", typeOf);
		mJsonText = jsonObject.toString();
		saveOrUpdate(myUid);
	}

}
