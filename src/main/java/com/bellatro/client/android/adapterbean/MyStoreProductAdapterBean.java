package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/** A row of "my store": 0 a product, 1 a title, 2 a special with topics, 3 a full-width picture. */
public class MyStoreProductAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int mViewType, mId, mStore, mPromoted, mIsDelete;
    public long mUid;
    public String mPromoText, mPicUrl, mName, mSupportUnit, mClearImageDesc;
    public CharSequence mPromoteGrayTips;
    public boolean mIsPinTuan, mIsMyProduct;
    public double mPrice, mMinPrice, mMaxPrice, mPromoteMoney, mSellMoneyDiscount, mSellMoney, mSellMoneyLastModify;
    public List<Long> mWaitingOpenIncomeIds = new ArrayList<Long>();
    public SpecialBean mSpecialBean;

    public MyStoreProductAdapterBean(int viewType) {
        mViewType = viewType;
    }

    /** A product row from a product of the server (the product list's keys). */
    public MyStoreProductAdapterBean(JSONObject p, long currentUid) {
        mId = p.optInt("id");
        mUid = p.optLong("uid");
        mName = p.optString("name");
        mPicUrl = p.optString("pic");
        mPrice = mMinPrice = mMaxPrice = p.optDouble("price", 0);
        mStore = p.optInt("productStore");
        mIsDelete = p.optInt("isDelete");
        mSupportUnit = p.optString("supportUnit");
        mPromoteMoney = p.optDouble("promoteMoney", 0);
        mSellMoneyDiscount = p.optDouble("sellMoneyDiscount", 0);
        mSellMoney = p.optDouble("sellMoney", 0);
        mSellMoneyLastModify = p.optDouble("sellMoneyLastModify", 0);
        mIsPinTuan = p.optInt("isPinTuan") == 1;
        mIsMyProduct = mUid == currentUid;
        mClearImageDesc = Jsoup.parseBodyFragment(p.optString("description")).text().trim();
        mPromoteGrayTips = "";
    }
}
