// Stand-in for the Tencent MTA statistics SDK: custom events are kept in memory (nothing is sent)
// while the service is enabled.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {

    /** Each entry: the event id followed by its arguments. */
    public static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<String[]>());

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        if (!StatConfig.enableStatService) {
            return;
        }
        String[] event = new String[args.length + 1];
        event[0] = eventId;
        System.arraycopy(args, 0, event, 1, args.length);
        EVENTS.add(event);
        if (StatConfig.debugEnable) {
            Log.d("MtaSDK", StatConfig.installChannel + " " + eventId);
        }
    }
}
