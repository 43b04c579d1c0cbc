/*
 * Plain holder for one "my store" row. It has no constructor or parsing of its own, so whoever
 * builds the row sets these public fields directly.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;

import java.util.ArrayList;
import java.util.List;

/** A row of "my store": 0 a product, 1 a title, 2 a special with topics, 3 a full-width picture. */
public class MyStoreProductAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int mViewType, mId, mStore, mPromoted, mIsDelete;
    public long mUid;
    public String mPromoText, mPicUrl, mName, mSupportUnit, mClearImageDesc;
    public CharSequence mPromoteGrayTips;
    public boolean mIsPinTuan, mIsMyProduct;
    public double mPrice, mMinPrice, mMaxPrice, mPromoteMoney, mSellMoneyDiscount, mSellMoney, mSellMoneyLastModify;
    /**
     * Starts as an empty list rather than null, so callers can add ids or iterate without a null
     * check.
     */
    public List<Long> mWaitingOpenIncomeIds = new ArrayList<Long>();
    public SpecialBean mSpecialBean;
}
