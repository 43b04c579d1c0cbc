/*
 * Holds a type code and a phone string, both stored unchanged by the constructor.
 */
package com.quadavik.event;

public class PhoneSelectedEvent {

    /** 1 = for the purchase form. */
    public int type;
    public String phone;

    public PhoneSelectedEvent(int type, String phone) {
        this.type = type;
        this.phone = phone;
    }
}
