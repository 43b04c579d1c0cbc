package com.bellatro.client.android.jmessage.chat.event;

/** The members of a group chat changed: the open chat reloads. */
public class ChatGroupEvent {

    public final long groupId;

    public ChatGroupEvent(long groupId) {
        this.groupId = groupId;
    }
}
