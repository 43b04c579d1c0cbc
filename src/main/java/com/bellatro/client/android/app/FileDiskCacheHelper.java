/*
 * Stores raw bytes through the service's cache and reads them back as JSON, with each key placed
 * under the signed-in user's uid so that every user has separate entries.
 */
package com.bellatro.client.android.app;

import com.bellatro.client.android.service.ServiceManager;

import org.json.JSONObject;

/** Replies kept on disk per user (the service's file cache, under "disk/<uid>/<key>"). */
public class FileDiskCacheHelper {

    private final ServiceManager service;

    public FileDiskCacheHelper(ServiceManager service) {
        this.service = service;
    }

    /**
     * Example: uid 42 and key "orders" give "disk/42/orders".
     */
    private String path(String key) {
        return "disk/" + service.getCurrentUser().uid + "/" + key;
    }

    public boolean saveCache(String key, byte[] data) {
        return service.putCache(path(key), data);
    }

    /** The kept JSON, or null. */
    public JSONObject loadCache(String key) {
        // Any failure, such as a missing user, undecodable bytes or invalid JSON, yields null, as
        // does an absent entry.
        try {
            byte[] data = service.getCache(path(key));
            return data == null ? null : new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject readJSONObject(String key) {
        return loadCache(key);
    }
}
