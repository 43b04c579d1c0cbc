/*
 * Reads the saved news items from a private preferences file, stored as one JSON array under the
 * key "items". A single instance is made lazily on the application context. queryAll parses the
 * stored text again on each call.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The news items the user saved (preferences "news_collection", a JSON array of items). */
public final class CollectionService {

    private static CollectionService instance;
    private final SharedPreferences prefs;

    private CollectionService(Context context) {
        prefs = context.getSharedPreferences("news_collection", Context.MODE_PRIVATE);
    }

    public static synchronized CollectionService getServiceInstance(Context context) {
        if (instance == null) {
            // Uses the application context when there is one, so the singleton does not hold the
            // first caller's activity.
            instance = new CollectionService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized List<JSONObject> queryAll() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            // A missing key reads as "[]", which gives an empty list.
            JSONArray items = new JSONArray(prefs.getString("items", "[]"));
            for (int i = 0; i < items.length(); i++) {
                list.add(items.getJSONObject(i));
            }
        } catch (Exception e) {
        }
        return list;
    }
}
