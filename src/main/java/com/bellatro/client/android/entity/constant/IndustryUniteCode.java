package com.bellatro.client.android.entity.constant;

import android.os.Parcel;
import android.os.Parcelable;

/** An industry of a code tree: decimal code, parent code ("" at the top), name. Travels in Intents as a Parcelable. */
public class IndustryUniteCode implements Parcelable {

    public String iuCode, parentIUCode, name, icon;
    /** Related items (products or users) in the industry. */
    public int industryRelatedCount;

    public IndustryUniteCode(String iuCode, String parentIUCode, String name, String icon, int industryRelatedCount) {
        this.iuCode = iuCode;
        this.parentIUCode = parentIUCode;
        this.name = name;
        this.icon = icon;
        this.industryRelatedCount = industryRelatedCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(iuCode);
        out.writeString(parentIUCode);
        out.writeString(name);
        out.writeString(icon);
        out.writeInt(industryRelatedCount);
    }

    public static final Creator<IndustryUniteCode> CREATOR = new Creator<IndustryUniteCode>() {
        @Override
        public IndustryUniteCode createFromParcel(Parcel in) {
            return new IndustryUniteCode(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public IndustryUniteCode[] newArray(int size) {
            return new IndustryUniteCode[size];
        }
    };
}
