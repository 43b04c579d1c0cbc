package com.bellatro.client.android.jmessage.chat.controller;

import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.quadavik.RMTApplication;

/** Keeps the IM sign-in in step with the app's: called when the sign-in state changed. */
public final class ChatController {

    public static void init() {
        ChatAccountHelper.init(RMTApplication.instance);
    }
}
