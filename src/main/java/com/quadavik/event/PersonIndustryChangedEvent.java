/*
 * Holds one iuCode string in a public field that the constructor sets.
 */
package com.quadavik.event;

public class PersonIndustryChangedEvent {

    public String iuCode;

    public PersonIndustryChangedEvent(String iuCode) {
        this.iuCode = iuCode;
    }
}
