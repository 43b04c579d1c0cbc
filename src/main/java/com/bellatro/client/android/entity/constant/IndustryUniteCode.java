package com.bellatro.client.android.entity.constant;

/** An industry of a code tree: decimal code, parent code ("" at the top), name. */
public class IndustryUniteCode {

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
}
