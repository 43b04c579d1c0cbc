/*
 * Keeps click counts for news industries and sites in a private preferences file, one int per key
 * of the form "type:id". addCount adds to the stored count, and queryAll(type) collects the keys
 * of that type and sorts them by count. Both methods and the singleton getter are synchronized, so
 * reads and updates on this instance do not interleave.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Local click counts of news industries and sites (preferences "news_clicks", key "type:id"). */
public final class IndustryClickService {

    private static IndustryClickService instance;
    private final SharedPreferences prefs;

    private IndustryClickService(Context context) {
        prefs = context.getSharedPreferences("news_clicks", Context.MODE_PRIVATE);
    }

    public static synchronized IndustryClickService getServiceInstance(Context context) {
        if (instance == null) {
            instance = new IndustryClickService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void addCount(IndustryClickCountBean bean) {
        String key = bean.mType + ":" + bean.mId;
        // A new key starts at 0: adding 1 to an absent "2:15" stores 1. commit writes before
        // returning.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + bean.mCount).commit();
    }

    /** The counts of one type, most clicked first. */
    public synchronized List<IndustryClickCountBean> queryAll(int type) {
        List<IndustryClickCountBean> list = new ArrayList<IndustryClickCountBean>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String[] k = e.getKey().split(":");
            // Skips keys that do not split into exactly two parts, belong to another type, or hold
            // a non-int value. Integer.parseInt throws if the id part is not a number.
            if (k.length == 2 && k[0].equals(String.valueOf(type)) && e.getValue() instanceof Integer) {
                list.add(new IndustryClickCountBean(Integer.parseInt(k[1]), (Integer) e.getValue(), type));
            }
        }
        Collections.sort(list, new Comparator<IndustryClickCountBean>() {
            public int compare(IndustryClickCountBean a, IndustryClickCountBean b) {
                // b minus a sorts descending: counts 3 and 5 give 5 first. Ties keep the order
                // from getAll, which has no fixed order.
                return b.mCount - a.mCount;
            }
        });
        return list;
    }
}
