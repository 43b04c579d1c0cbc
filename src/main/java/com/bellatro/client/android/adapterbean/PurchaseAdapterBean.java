/*
 * Parses a server purchase object into a list row that is also Serializable. parseList walks an
 * array, skips non-object elements and tags each row with the caller's type. The constructor reads
 * the fields and joins the code lists with commas. It keeps each picture twice: as a plain URL and
 * as a PublishPurchaseImageAdapterBean already stored on the server.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A purchase request: the server's purchase object ("id", "productName", "brand", "purchaseCount",
 * "unit", "description", "province", "city", "category" and "ingredient"/"craft" code lists,
 * "picList" [{"id", "url"}], "bidSum").
 */
public class PurchaseAdapterBean implements AbstractBaseAdapter.AdapterBean, Serializable {

    public int mId, mType, mBidSum;
    public long mUid;
    /** When it was published (ms); the paging cursor of purchase lists. */
    public long mCreateTime;
    public String mProductName, mBrand, mUnit, mDescription, mProvince, mCity;
    public double mPurchaseCount;
    /** Industry, ingredient and craft codes, each joined with ",". */
    public String mCategory, mIngredient, mCraft;
    public List<String> mPicList = new ArrayList<String>();
    public List<PublishPurchaseImageAdapterBean> mPicBeans = new ArrayList<PublishPurchaseImageAdapterBean>();

    public PurchaseAdapterBean(JSONObject data, int type) {
        mType = type;
        mId = data.optInt("id");
        mUid = data.optLong("uid");
        mCreateTime = data.optLong("createTime");
        mBidSum = data.optInt("bidSum");
        mProductName = data.optString("productName");
        mBrand = data.optString("brand");
        // Reads a double with 0 as the fallback, so fractional amounts such as 2.5 are kept.
        mPurchaseCount = data.optDouble("purchaseCount", 0);
        mUnit = data.optString("unit");
        mDescription = data.optString("description");
        mProvince = data.optString("province");
        mCity = data.optString("city");
        mCategory = data.optString("category");
        mIngredient = join(data.optJSONArray("ingredient"));
        mCraft = join(data.optJSONArray("craft"));
        JSONArray pics = data.optJSONArray("picList");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            JSONObject p = pics.optJSONObject(i);
            mPicList.add(p.optString("url"));
            // Uses the (id, url) constructor, so nothing is uploaded here; mPath and mUrl both get
            // the URL.
            mPicBeans.add(new PublishPurchaseImageAdapterBean(p.optInt("id"), p.optString("url")));
        }
    }

    private static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        // The separator depends on the index, not on the text built so far, so an empty item still
        // leaves its comma: ["", "b"] gives ",b". A null array gives "".
        for (int i = 0; a != null && i < a.length(); i++) sb.append(i > 0 ? "," : "").append(a.optString(i));
        return sb.toString();
    }

    public static List<PurchaseAdapterBean> parseList(JSONArray arr, int type) {
        List<PurchaseAdapterBean> list = new ArrayList<PurchaseAdapterBean>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.optJSONObject(i) != null) list.add(new PurchaseAdapterBean(arr.optJSONObject(i), type));
        }
        return list;
    }

    /**
     * Same result as parseList; a null arr gives an empty list.
     */
    public static List<PurchaseAdapterBean> fromJSONArray(JSONArray arr, int type) {
        return parseList(arr, type);
    }
}
