/*
 * Holds one hideContent flag in a public field that the constructor sets.
 */
package com.quadavik.event;

public class FriendHideContentEvent {

    public boolean hideContent;

    public FriendHideContentEvent(boolean hideContent) {
        this.hideContent = hideContent;
    }
}
