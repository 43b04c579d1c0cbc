package com.bellatro.client.android.helper;

import android.os.Handler;

import com.bellatro.client.android.app.ActivityHelper;
import com.bellatro.client.android.service.ServiceManager;

/** Reports a user action (e.g. a read group topic) to the server's statistics. */
public final class ActionReporter {

    private ActionReporter() {
    }

    public static void report(ActivityHelper helper, final String module, final String action, final long uid,
            final String type, Object extra, Handler handler) {
        ServiceManager.getInstance().recordAction(module, action, 0, uid, 0, type, null);
    }
}
