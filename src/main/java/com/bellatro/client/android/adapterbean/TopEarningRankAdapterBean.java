package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/** A row of the top-earnings ranking (rank from 1). */
public class TopEarningRankAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int mRank;
    public long mUserUid;
    public String mUserAvatar;
    public CharSequence mUserName, mUserSubject, mShowUserRevenue;
}
