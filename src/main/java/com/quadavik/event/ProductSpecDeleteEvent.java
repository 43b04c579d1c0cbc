/*
 * Holds an index fixed at construction, which can be read only through getIndex.
 */
package com.quadavik.event;

public class ProductSpecDeleteEvent {

    private final int index;

    public ProductSpecDeleteEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
