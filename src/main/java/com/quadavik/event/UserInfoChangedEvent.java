package com.quadavik.event;

import com.bellatro.client.android.service.ServiceManager;

/** The signed-in user's own profile was edited. */
public class UserInfoChangedEvent {

    public long uid;

    public UserInfoChangedEvent() {
        uid = ServiceManager.getInstance().getCurrentUser().uid;
    }
}
