package com.bellatro.client.android.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records statistics events in memory: each entry is {eventId, label} (label null when none).
 * Every name variant the screens use records the same way; nothing here throws.
 */
public final class EventTracker {

    public static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<String[]>());

    /** The page between onPageStart and onPageEnd, null when none. */
    public static volatile String currentPage;

    private EventTracker() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(new String[] { eventId, label });
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void trackEventWithLabel(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void onEventWithLabel(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void logEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void track(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    /** Session calls: nothing is reported for sessions, only events are recorded. */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
        currentPage = pageName;
    }

    public static void onPageEnd(String pageName) {
        if (pageName != null && pageName.equals(currentPage)) {
            currentPage = null;
        }
    }
}
