package com.quadavik.app.product.ddcar;

import com.quadavik.app.product.ddcar.adapterbean.BrandSortEntityBean;

import java.util.ArrayList;

/** Gets the sorted brands (called on the loading thread). */
public interface BrandListCallback {
    void onBrandsLoaded(ArrayList<BrandSortEntityBean> brands);
}
