/*
 * Reads one quote from a JSON object into public fields. Missing keys fall back to the optX
 * defaults of 0 or an empty string, except purchaseId, which defaults to -1. The picture URLs are
 * copied in order, and the first becomes the cover mPic, which stays empty when there are none.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A quote (bid) on a purchase: {"id", "purchaseId", "productId", "uid", "productName", "bidPrice",
 * "unit", "city", "brand", "description", "supportType", "picList": [url]}.
 */
public class BidAdapterBean {

    public int mId, mPurchaseId, mProductId, mSupportType;
    public long mUID;
    public double mBidPrice;
    public String mProductName, mUnit, mCity, mBrand, mDescription, mPic = "";
    public List<String> mPicList = new ArrayList<String>();

    public BidAdapterBean(Context context, JSONObject o, int type) {
        mId = o.optInt("id");
        mPurchaseId = o.optInt("purchaseId", -1);
        mProductId = o.optInt("productId");
        mSupportType = o.optInt("supportType");
        mUID = o.optLong("uid");
        // Passing 0 keeps a missing or non-numeric price at 0 instead of optDouble's default of
        // NaN.
        mBidPrice = o.optDouble("bidPrice", 0);
        mProductName = o.optString("productName");
        mUnit = o.optString("unit");
        mCity = o.optString("city");
        mBrand = o.optString("brand");
        mDescription = o.optString("description");
        JSONArray pics = o.optJSONArray("picList");
        for (int i = 0; pics != null && i < pics.length(); i++) mPicList.add(pics.optString(i));
        if (!mPicList.isEmpty()) mPic = mPicList.get(0);
    }
}
