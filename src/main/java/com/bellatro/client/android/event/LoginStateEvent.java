package com.bellatro.client.android.event;

/** Sign-in state or the unread counters changed: badges refresh. */
public class LoginStateEvent {
}
