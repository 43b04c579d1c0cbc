/*
 * A serializable value for one product variant; every field except index is final after
 * construction. The price map keeps insertion order, so tiers come back in the order the caller
 * built them. The map is stored and returned by reference, so changes made through
 * getPriceAndSaleVolumes show in the spec.
 */
package com.quadavik.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** One spec (variant) of a product: title, stock, price tiers (price to sale volume, in order) and unit. */
public class ProductSpec implements Serializable {

    private int index;
    private final String title;
    private final long stock;
    private final LinkedHashMap<Double, Long> priceAndSaleVolumes;
    private final String unit;

    public ProductSpec(int index, String title, long stock, LinkedHashMap<Double, Long> priceAndSaleVolumes, String unit) {
        this.index = index;
        this.title = title;
        this.stock = stock;
        this.priceAndSaleVolumes = priceAndSaleVolumes;
        this.unit = unit;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public long getStock() {
        return stock;
    }

    public LinkedHashMap<Double, Long> getPriceAndSaleVolumes() {
        return priceAndSaleVolumes;
    }

    public String getUnit() {
        return unit;
    }
}
