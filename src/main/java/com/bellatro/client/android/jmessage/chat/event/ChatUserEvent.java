package com.bellatro.client.android.jmessage.chat.event;

/** The chat data of a user (name, avatar) changed: the open chat redraws. */
public class ChatUserEvent {

    public final long uid;

    public ChatUserEvent(long uid) {
        this.uid = uid;
    }
}
