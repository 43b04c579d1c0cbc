package com.bellatro.client.android.jmessage.chat.event;

/** A new application to join one of my groups came in. */
public class NewApplyEvent {
}
