/*
 * Builds wallet records from a JSON array with convertData and then splits them into days with
 * insertTitleDate, which yields the mixed list of headings and records an adapter shows. A heading
 * is a bare bean with only mShowRecordDate set and view type 0, the int default.
 */
package main.com.jiutong.order_lib.adapter.bean;

import android.content.Context;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import main.com.jiutong.order_lib.util.ListEmptyHelper;

/** A wallet deal record (view type 1) or the date heading before a day's records (view type 0). */
public class DealRecordAdapterBean implements AbstractBaseAdapter.AdapterBean {
    /** 0 date heading, 1 record. */
    public int mViewType;
    public String mShowRecordDate, mShowRecordName, mShowRecordDesc;
    public CharSequence mShowRecordCharge;
    public double charge;
    /** 1: red packet of a promotion. */
    public int promoteOrderType;
    /** 0: not yet claimed. */
    public int status;
    public int id;
    public String productName;

    public static ArrayList<DealRecordAdapterBean> convertData(Context context, JSONArray array, int viewType) {
        ArrayList<DealRecordAdapterBean> list = new ArrayList<DealRecordAdapterBean>();
        // A null array gives an empty list; the check sits in the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries must be JSON objects: optJSONObject gives null otherwise, and the reads
            // below need an object.
            JSONObject o = array.optJSONObject(i);
            DealRecordAdapterBean b = new DealRecordAdapterBean();
            b.mViewType = viewType;
            b.id = o.optInt("id");
            b.mShowRecordName = o.optString("name");
            b.mShowRecordDesc = o.optString("desc");
            b.mShowRecordDate = o.optString("date");
            // A missing or non-numeric charge counts as 0.
            b.charge = o.optDouble("charge", 0);
            // Only positive amounts get a leading plus; negatives keep their own minus from the
            // formatter and zero has no sign.
            b.mShowRecordCharge = (b.charge > 0 ? "+" : "") + ListEmptyHelper.format(b.charge);
            b.promoteOrderType = o.optInt("promoteOrderType");
            b.status = o.optInt("status");
            b.productName = o.optString("productName");
            list.add(b);
        }
        return list;
    }

    /** Puts a date heading before the first record of each day. */
    public static ArrayList<DealRecordAdapterBean> insertTitleDate(ArrayList<DealRecordAdapterBean> records) {
        ArrayList<DealRecordAdapterBean> list = new ArrayList<DealRecordAdapterBean>();
        String day = null;
        for (DealRecordAdapterBean r : records) {
            // The day key is the first ten characters, or the whole string when shorter;
            // convertData fills the date with optString, which gives an empty string rather than
            // null.
            String d = r.mShowRecordDate.length() >= 10 ? r.mShowRecordDate.substring(0, 10) : r.mShowRecordDate;
            // Records must arrive grouped by day: a day that comes back after another gets a
            // second heading. The first record always gets one, since day starts null.
            if (!d.equals(day)) {
                DealRecordAdapterBean title = new DealRecordAdapterBean();
                title.mShowRecordDate = day = d;
                list.add(title);
            }
            list.add(r);
        }
        return list;
    }
}
