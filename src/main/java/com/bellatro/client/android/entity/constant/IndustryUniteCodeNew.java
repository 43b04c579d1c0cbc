package com.bellatro.client.android.entity.constant;

/** An industry of the new product tree; isCheck is the tag views' selection state. */
public class IndustryUniteCodeNew {

    public String iuCode, name, parentIUCode;
    public boolean isCheck;

    public IndustryUniteCodeNew(String iuCode, String parentIUCode, String name) {
        this.iuCode = iuCode;
        this.parentIUCode = parentIUCode;
        this.name = name;
    }
}
