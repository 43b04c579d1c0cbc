/*
 * Holds two independent flags, needRefresh and updated, both set by the constructor.
 */
package com.quadavik.event;

public class ProductUpdateEvent {

    public boolean needRefresh, updated;

    public ProductUpdateEvent(boolean needRefresh, boolean updated) {
        this.needRefresh = needRefresh;
        this.updated = updated;
    }
}
