/*
 * Holds a single iuCode string in a public field that the constructor sets.
 */
package com.quadavik.event;

public class IndustryInfoEvent {

    public String iuCode;

    public IndustryInfoEvent(String iuCode) {
        this.iuCode = iuCode;
    }
}
