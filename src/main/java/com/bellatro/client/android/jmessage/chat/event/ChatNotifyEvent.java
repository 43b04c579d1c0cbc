package com.bellatro.client.android.jmessage.chat.event;

/** A chat notice (a group invitation, an exchanged card) was sent to a conversation. */
public class ChatNotifyEvent {

    public final String text;

    public ChatNotifyEvent(String text) {
        this.text = text;
    }
}
