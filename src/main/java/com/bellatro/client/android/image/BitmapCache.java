/*
 * Serves as Volley's in-memory bitmap cache keyed by URL, with least-recently-used bitmaps evicted
 * once their pixel bytes pass the limit.
 */
package com.bellatro.client.android.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley's memory cache of decoded bitmaps, by URL, bounded to 8 MB of pixels. */
public class BitmapCache implements ImageLoader.ImageCache {

    /**
     * Limit 8 << 20 = 8,388,608, counted in bytes via getByteCount. For example, a 1000×1000
     * ARGB_8888 bitmap weighs 4,000,000, so only two such bitmaps fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
