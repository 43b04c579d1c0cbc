/*
 * Holds a source string, a personIUCode string and a type code, each stored unchanged by the
 * constructor.
 */
package com.quadavik.event;

public class TimelineIndustryEvent {

    public String source, personIUCode;
    public int type;

    public TimelineIndustryEvent(String source, String personIUCode, int type) {
        this.source = source;
        this.personIUCode = personIUCode;
        this.type = type;
    }
}
