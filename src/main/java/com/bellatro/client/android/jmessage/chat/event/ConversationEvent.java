package com.bellatro.client.android.jmessage.chat.event;

/** A conversation was added, read or deleted: conversation lists reload. */
public class ConversationEvent {
}
