/*
 * Keeps a history of search keywords in "bellatro.db" for each user and search type. saveKeyword
 * keeps one row per (myUid, type, keyword) and refreshes its timestamp through the constructor.
 * getRecentKeywords reads the keywords back newest first, up to a limit. Deletion works either on
 * one uid and type or on the whole table.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeywordRStore extends UserInfoBean {

    public long myUid;
    
    /**
     * 搜索类型，用于区分不同的搜索场景
     */
    public int type;
    
    public String searchKeyword;
    
    public long searchTimeMillis;
    
    public KeywordRStore(){
    }
    
    /**
     * Stamps searchTimeMillis with the current wall-clock time, which is what moves a re-saved
     * keyword to the front of the recent list.
     */
    public KeywordRStore(long myUid,int type,String searchKeyword){
    	this.myUid = myUid;
    	this.type = type;
    	this.searchKeyword = searchKeyword;
    	this.searchTimeMillis = System.currentTimeMillis();
    }

    public static List<String> getRecentKeywords(long myUid,int type,int limit){
    	List<String> resultList = new ArrayList<String>();
    	// Ties on searchTimeMillis fall back to the higher _id, so of two keywords saved in the
    	// same millisecond the later-inserted one comes first; the limit is passed to the query as
    	// a string.
    	Iterator<KeywordRStore> iter = AdapterBeanDao.queryWithLimit("bellatro.db", KeywordRStore.class,
        		null, "myUid = ? AND type = ?", new String[] { String.valueOf(myUid),String.valueOf(type)}, null,
                null, "searchTimeMillis DESC, _id DESC", String.valueOf(limit)).iterator();
    	while (iter.hasNext()) {
    		resultList.add(iter.next().searchKeyword);
		}
    	return resultList;
    }

    /**
     * 清空表格数据
     */
    public static void clearAll(){
        AdapterBeanDao.deleteAll("bellatro.db", KeywordRStore.class);
    }
    
    /**
     * 清除同一uid同一类型的所有数据
     */
    public static void deleteByUidAndType(long myUid,int type){
    	AdapterBeanDao.delete("bellatro.db", KeywordRStore.class, 
        		"myUid = ? AND type = ? ", new String[] { String.valueOf(myUid),String.valueOf(type)});
    }
    
    /**
     * Same as deleteByUidAndType; rows of other uids and types are left alone.
     */
    public static void clearKeywords(long myUid, int type) {
        deleteByUidAndType(myUid, type);
    }

    /**
     * 插入新记录，若存在重复则进行更新
     */
    public static void saveKeyword(long myUid,int type,String keyword){
    	// A repeated keyword is updated rather than inserted, so each keyword appears once per uid
    	// and type and only its time changes; matching is on the exact keyword text.
    	KeywordRStore keywordRStore = AdapterBeanDao.queryOne("bellatro.db", KeywordRStore.class,
        		null, "myUid = ? AND type = ? AND searchKeyword = ?", new String[] { String.valueOf(myUid),String.valueOf(type),keyword}, null,
                null, null);
    	if(keywordRStore == null){
    		AdapterBeanDao.insert("bellatro.db", KeywordRStore.class,
        			new KeywordRStore(myUid,type,keyword).toContentValues());
    	}else{
    		AdapterBeanDao.update("bellatro.db", KeywordRStore.class,
        			new KeywordRStore(myUid,type,keyword).toContentValues(),
        			"myUid = ? AND type = ? AND searchKeyword = ?", new String[] { String.valueOf(myUid),String.valueOf(type),keyword});
    	}
    }
    
}
