/*
 * Plain row bean for the letter list table; it holds fields only and has no query or save methods
 * of its own.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.UserInfoBean;

/**
 * 我的信件列表数据库 Bean
 */
public class LetterListBean extends UserInfoBean {

	/**
	 * 数据库ID
	 */
	public int id;
	
    /**
     * 拥有者ID
     */
    public long myUid;

    /**
     * 发信时间
     */
    public long sendTime;
    
    /**
     * 发送人ID
     */
    public long sendUid;

    /**
     * 我的信件列表json文本
     */
    public String json;

    /**
     * 消息类型
     */
    public int typeOf;

    public int count;
    
}
