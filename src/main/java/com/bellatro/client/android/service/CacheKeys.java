package com.bellatro.client.android.service;

/** Keys of the service's file cache. */
public class CacheKeys {

    public static String productKey(long uid, int productId) {
        return "product/" + uid + "-" + productId;
    }
}
