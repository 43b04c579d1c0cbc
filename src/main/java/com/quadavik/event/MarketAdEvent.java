/*
 * Wraps one untyped adBeans object in a public field that the constructor sets.
 */
package com.quadavik.event;

public class MarketAdEvent {

    public Object adBeans;

    public MarketAdEvent(Object adBeans) {
        this.adBeans = adBeans;
    }
}
