package com.quadavik.event.message;

public class MessageNotifyEvent {

    /** 15/16 = the chat header changed. */
    public int type;

    public MessageNotifyEvent(int type) {
        this.type = type;
    }
}
