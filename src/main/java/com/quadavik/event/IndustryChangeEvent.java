/*
 * Holds a type code, a list of industry codes and one single code; the constructor stores the
 * caller's own list, not a copy.
 */
package com.quadavik.event;

import java.util.ArrayList;

public class IndustryChangeEvent {

    /** 0 = my main business changed, 1 = other. */
    public int type;
    public ArrayList<String> industryCodes;
    public String industryCode;

    public IndustryChangeEvent(int type, ArrayList<String> industryCodes, String industryCode) {
        this.type = type;
        this.industryCodes = industryCodes;
        this.industryCode = industryCode;
    }
}
