/*
 * Holds one hideContent flag in a public field that the constructor sets.
 */
package com.quadavik.event;

public class HideContentEvent {

    public boolean hideContent;

    public HideContentEvent(boolean hideContent) {
        this.hideContent = hideContent;
    }
}
