package com.quadavik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Holds the message counters last shown on the app badge (written by the screens on pause). */
public class MessageCentreService extends Service {

    public static int unreadCount, unreadLimit, pendingCount, totalCount, badgeCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
