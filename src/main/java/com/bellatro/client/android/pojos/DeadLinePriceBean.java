/*
 * Holds one VIP term offer parsed from a JSON object and passes it between components as a
 * Parcelable. Missing JSON keys give 0 for the numbers and an empty string for desc.
 */
package com.bellatro.client.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A VIP term offer: months, price, discount (list price = price + discount), hot badge, text. */
public class DeadLinePriceBean implements Parcelable {

    public int month, hot;
    public double price, discount;
    public String desc;

    public DeadLinePriceBean(JSONObject o) {
        month = o.optInt("month");
        hot = o.optInt("hot");
        price = o.optDouble("price", 0);
        discount = o.optDouble("discount", 0);
        desc = o.optString("desc");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: month, hot, price,
     * discount, desc. Changing one order without the other shifts every value read back.
     */
    DeadLinePriceBean(Parcel in) {
        month = in.readInt();
        hot = in.readInt();
        price = in.readDouble();
        discount = in.readDouble();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(month);
        out.writeInt(hot);
        out.writeDouble(price);
        out.writeDouble(discount);
        out.writeString(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeadLinePriceBean> CREATOR = new Parcelable.Creator<DeadLinePriceBean>() {
        public DeadLinePriceBean createFromParcel(Parcel in) {
            return new DeadLinePriceBean(in);
        }

        public DeadLinePriceBean[] newArray(int size) {
            return new DeadLinePriceBean[size];
        }
    };
}
