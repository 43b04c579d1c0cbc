package com.quadavik.app.product.ddcar.adapterbean;

/** A brand with the letter it is sorted and grouped under (A-Z, "#" for others). */
public class BrandSortEntityBean {
    public String brandId, brandName, brandLogo;
    private String sortLetter = "#";

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
