package com.bellatro.client.android.jmessage.chat.event;

/** The chat sign-in state changed. */
public class ChatStateEvent {

    public final boolean loggedIn;

    public ChatStateEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
