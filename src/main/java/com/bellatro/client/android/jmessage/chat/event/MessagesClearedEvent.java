package com.bellatro.client.android.jmessage.chat.event;

/** The messages of a group conversation were deleted. */
public class MessagesClearedEvent {

    public final long groupId;

    public MessagesClearedEvent(long groupId) {
        this.groupId = groupId;
    }
}
