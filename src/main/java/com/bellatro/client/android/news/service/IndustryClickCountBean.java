package com.bellatro.client.android.news.service;

/** Clicks on a news industry (type 1) or site (type 2). */
public class IndustryClickCountBean {

    public int mId, mCount, mType;

    public IndustryClickCountBean(int id, int count, int type) {
        mId = id;
        mCount = count;
        mType = type;
    }
}
