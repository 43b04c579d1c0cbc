package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** A product of a list: the server's product object ("id", "uid", "name", "price", "pic", ...). */
public class ProductAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int mId;
    /** Owner; -1 = unknown. */
    public long mUid = -1;
    public String mName, mPicUrl, mSupportUnit, mHref, mPersonIUCode;
    public double mPrice;
    public int mStore, mIsDelete;
    /** 0 = a product; above 0 or -987 = an ad entry (mHref for type 4). */
    public int mOpType;
    /** List kind: 0 browse, 1 another user's, 2 mine, 4 search result. */
    public int mType;
    public Serializable mSearchListResultBackStatisticsBean;

    public ProductAdapterBean(Context context, JSONObject product) {
        mId = product.optInt("id");
        mUid = product.optLong("uid", -1);
        mName = product.optString("name");
        mPrice = product.optDouble("price", 0);
        mPicUrl = product.optString("pic");
        mStore = product.optInt("productStore");
        mSupportUnit = product.optString("supportUnit");
        mIsDelete = product.optInt("isDelete");
        mPersonIUCode = product.optString("productIUCode");
        mOpType = product.optInt("opType");
        mHref = product.optString("href");
    }

    /** The products of arr; uid is the owner of those that name none. */
    public static List<ProductAdapterBean> parseList(Context context, long uid, JSONArray arr, int type) {
        List<ProductAdapterBean> list = new ArrayList<ProductAdapterBean>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) {
                ProductAdapterBean b = new ProductAdapterBean(context, o);
                if (!o.has("uid")) b.mUid = uid;
                b.mType = type;
                list.add(b);
            }
        }
        return list;
    }

    public static List<ProductAdapterBean> fromJSONArray(Context context, long uid, JSONArray arr, int type) {
        return parseList(context, uid, arr, type);
    }

    /** Drops from fresh the products (id > 0) already in shown (may be null) or earlier in fresh. */
    public static void removeDuplicates(List<? extends AbstractBaseAdapter.AdapterBean> shown, List<ProductAdapterBean> fresh) {
        Set<Integer> ids = new HashSet<Integer>();
        if (shown != null) {
            for (AbstractBaseAdapter.AdapterBean b : shown) if (b instanceof ProductAdapterBean) ids.add(((ProductAdapterBean) b).mId);
        }
        for (Iterator<ProductAdapterBean> it = fresh.iterator(); it.hasNext();) {
            int id = it.next().mId;
            if (id > 0 && !ids.add(id)) it.remove();
        }
    }
}
