/*
 * Builds delivery addresses from an address list reply with convertData, which takes the array
 * from ImResponse.toArray and makes one bean per entry. The constructor maps the reply's keys onto
 * the fields.
 */
package main.com.jiutong.order_lib.adapter.bean;

import com.bellatro.client.android.jmessage.chat.model.ImResponse;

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

    /**
     * Parameter names follow the reply keys: phone goes to mobile, area to areaID and address to
     * detail.
     */
    public RecepientAdapterBean(long id, String name, String phone, int area, String address, String postcode) {
        this.recepientID = id;
        this.name = name;
        this.mobile = phone;
        this.areaID = area;
        this.detail = address;
        this.postcode = postcode;
    }

    /** The saved addresses of an address list reply's data; never null. */
    public static ArrayList<RecepientAdapterBean> convertData(JSONObject data) {
        ArrayList<RecepientAdapterBean> list = new ArrayList<RecepientAdapterBean>();
        JSONArray array = ImResponse.toArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Missing keys give 0 for the numbers and an empty string for the text, as the opt
            // getters do.
            list.add(new RecepientAdapterBean(o.optLong("id"), o.optString("name"), o.optString("phone"),
                    o.optInt("area"), o.optString("address"), o.optString("postcode")));
        }
        return list;
    }
}
