package main.com.jiutong.order_lib.adapter.bean;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A delivery address (receiver) of an order. */
public class RecepientAdapterBean implements Serializable {
    public long recepientID;
    public String name;
    public String mobile;
    public int areaID;
    public String detail;
    public String postcode;

    public RecepientAdapterBean(long id, String name, String phone, int area, String address, String postcode) {
        this.recepientID = id;
        this.name = name;
        this.mobile = phone;
        this.areaID = area;
        this.detail = address;
        this.postcode = postcode;
    }

    /** Reads data.list; never null. */
    public static ArrayList<RecepientAdapterBean> convertData(JSONObject data) {
        ArrayList<RecepientAdapterBean> list = new ArrayList<RecepientAdapterBean>();
        JSONArray array = JSONUtils.getJSONArray(data, "list", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            list.add(new RecepientAdapterBean(o.optLong("recepientID"), o.optString("name"), o.optString("mobile"),
                    o.optInt("areaID"), o.optString("detail"), o.optString("postcode")));
        }
        return list;
    }
}
