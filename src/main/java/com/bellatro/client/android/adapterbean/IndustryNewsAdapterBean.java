package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.pojos.MarketAdBeans;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of the industry news: {"id", "title", "url", "time", "viewType"} with viewType 0 news, 1
 * the meeting entry, 4 the quoted-price entry; 2 (banner) and 3 (inserted ad) rows hold ads.
 */
public class IndustryNewsAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int viewType, mId;
    public String mTitle = "", mUrl = "", mTime = "";
    public MarketAdBeans mBannerMarketAdBeans;
    public MarketAdBeans.MarketAdBean mInsertMarketAdBean;

    public IndustryNewsAdapterBean(int viewType) {
        this.viewType = viewType;
    }

    public IndustryNewsAdapterBean(JSONObject o) {
        this(o.optInt("viewType"));
        mId = o.optInt("id");
        mTitle = o.optString("title");
        mUrl = o.optString("url");
        mTime = o.optString("time");
    }

    public static Collection<IndustryNewsAdapterBean> fromJSONArray(JSONArray a) {
        Collection<IndustryNewsAdapterBean> list = new ArrayList<IndustryNewsAdapterBean>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(new IndustryNewsAdapterBean(a.optJSONObject(i)));
        return list;
    }
}
