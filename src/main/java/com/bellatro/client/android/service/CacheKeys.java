package com.bellatro.client.android.service;

/** Keys of the service's file cache. */
public final class CacheKeys {

    /** A product detail reply as seen by one user. */
    public static String productKey(long uid, int productId) {
        return "product/" + uid + "-" + productId;
    }
}
