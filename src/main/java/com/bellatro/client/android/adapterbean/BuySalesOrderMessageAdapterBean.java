package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A message about one of my orders as buyer or seller: {"orderId", "msgType", "content", "createTime"} in data "list". */
public class BuySalesOrderMessageAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public long mOrderId;
    /** 11, 13, 15, 17: messages to the buyer; others to the seller. */
    public int mMsgType;
    public String mContent;
    public long mCreateTime;

    public BuySalesOrderMessageAdapterBean(JSONObject json) {
        mOrderId = json.optLong("orderId");
        mMsgType = json.optInt("msgType");
        mContent = json.optString("content");
        mCreateTime = json.optLong("createTime");
    }

    public static ArrayList<BuySalesOrderMessageAdapterBean> parseList(JSONObject data) {
        ArrayList<BuySalesOrderMessageAdapterBean> list = new ArrayList<BuySalesOrderMessageAdapterBean>();
        JSONArray a = data.optJSONArray("list");
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(new BuySalesOrderMessageAdapterBean(a.optJSONObject(i)));
        }
        return list;
    }
}
