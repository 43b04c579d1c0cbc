package com.bellatro.client.android.jmessage.chat.event;

/** An application to join a group was accepted (1) or refused (2). */
public class ApplyStatusEvent {

    public final int applyId, applyStatus;

    public ApplyStatusEvent(int applyId, int applyStatus) {
        this.applyId = applyId;
        this.applyStatus = applyStatus;
    }
}
