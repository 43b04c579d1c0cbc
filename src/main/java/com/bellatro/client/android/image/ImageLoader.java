package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.bellatro.android.util.IOUtils;
import com.quadavik.R;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (http(s) URLs or local paths) into ImageViews on a worker thread, keeping the
 * bitmaps in a memory cache shared by all loaders. The default drawable shows until the picture
 * is there, and stays when it cannot be loaded. Once loading ends, a callback the caller left as
 * the view's tag R.id.tag_callback (ImageCallback or Callback) gets the bitmap (null on failure)
 * on the main thread. The type names the kind of picture (1 name card, 2 plain, 3 product); all
 * kinds load the same way.
 */
public class ImageLoader {

    public interface ImageCallback {
        void call(Bitmap bitmap, ImageHolder holder);
    }

    public interface Callback {
        void call(Bitmap bitmap, LoadInfo info);
    }

    public static class ImageHolder {
        public final ImageView imageView;
        public final String url;

        public ImageHolder(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }
    }

    public static class LoadInfo extends ImageHolder {
        public LoadInfo(ImageView imageView, String url) {
            super(imageView, url);
        }
    }

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });

    /** The URL each view is waiting for, so a late picture does not land on a reused view. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final int defaultRes;

    public ImageLoader(Context context, int type, int defaultDrawableRes) {
        this.defaultRes = defaultDrawableRes;
    }

    public void displayImage(ImageView view, String url) {
        loadImage(view, defaultRes, 0, url, -1, -1);
    }

    public void loadNameCardImage(ImageView view, int placeholderRes, int nameCardId, String url, int width, int height) {
        loadImage(view, placeholderRes, nameCardId, url, width, height);
    }

    /** width/height bound the decoded size; -1 = no bound. The card id only names the card. */
    public void loadImage(final ImageView view, int placeholderRes, int nameCardId, final String url,
                          final int width, final int height) {
        Bitmap cached = url == null ? null : CACHE.get(url);
        synchronized (PENDING) {
            PENDING.put(view, url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            finish(view, url, cached);
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (url == null || url.length() == 0) {
            finish(view, url, null);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            final Bitmap bitmap = IOUtils.decodeBitmap(IOUtils.getByteArrayData(url), width, height);
            if (bitmap != null) {
                CACHE.put(url, bitmap);
            }
            main.post(() -> {
                synchronized (PENDING) {
                    if (!url.equals(PENDING.get(view))) {
                        return;
                    }
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                finish(view, url, bitmap);
            });
        });
    }

    private void finish(ImageView view, String url, Bitmap bitmap) {
        synchronized (PENDING) {
            PENDING.remove(view);
        }
        Object callback = view.getTag(R.id.tag_callback);
        if (callback instanceof ImageCallback) {
            ((ImageCallback) callback).call(bitmap, new ImageHolder(view, url));
        } else if (callback instanceof Callback) {
            ((Callback) callback).call(bitmap, new LoadInfo(view, url));
        }
    }

    public void removeMemoryCache(String url) {
        if (url != null) {
            CACHE.remove(url);
        }
    }
}
