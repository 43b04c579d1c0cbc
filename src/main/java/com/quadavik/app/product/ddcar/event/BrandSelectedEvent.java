package com.quadavik.app.product.ddcar.event;

/** A brand was picked in the brand search (or "any brand"). */
public class BrandSelectedEvent {
    public String brandId, brandName;
    public boolean anyBrand;

    public BrandSelectedEvent(String brandId, String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
    }

    public BrandSelectedEvent(boolean anyBrand) {
        this.anyBrand = anyBrand;
    }
}
