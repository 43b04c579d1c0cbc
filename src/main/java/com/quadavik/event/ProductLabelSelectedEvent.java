/*
 * Holds one label string, stored unchanged by its constructor in a public field.
 */
package com.quadavik.event;

public class ProductLabelSelectedEvent {

    /** Space separated labels. */
    public String label;

    public ProductLabelSelectedEvent(String label) {
        this.label = label;
    }
}
