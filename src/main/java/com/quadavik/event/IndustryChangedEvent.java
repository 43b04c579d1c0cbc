/*
 * Holds a sender class name and an iuCode string, both set by the constructor.
 */
package com.quadavik.event;

public class IndustryChangedEvent {

    public String senderClassName, iuCode;

    public IndustryChangedEvent(String senderClassName, String iuCode) {
        this.senderClassName = senderClassName;
        this.iuCode = iuCode;
    }
}
