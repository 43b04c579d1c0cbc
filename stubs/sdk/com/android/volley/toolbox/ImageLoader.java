// Stand-in for the Volley library's ImageLoader: fetches an image (http(s), file or plain path) on
// a worker thread, decodes it, caches it and hands it to the listener on the main thread.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public class ImageContainer {
        Bitmap bitmap;
        final String url;

        ImageContainer(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return url;
        }
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /** Shows the default image until the bitmap arrives, the error image if it fails (0 = none). */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
            final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /** A cached bitmap is answered at once; otherwise the listener first gets an empty container. */
    public ImageContainer get(final String url, final ImageListener listener) {
        // The cache is looked up and filled under the bare url, while Volley's ImageLoader keys it
        // by a string built from the url together with the requested maximum size and scale type.
        // Unlike Volley, which throws when get is called off the main thread, this stub does no
        // thread check.
        Bitmap cached = url == null ? null : cache.getBitmap(url);
        final ImageContainer container = new ImageContainer(cached, url);
        listener.onResponse(container, true);
        if (cached != null) {
            return container;
        }
        // Every call queues its own fetch, whereas Volley joins a request for a key that is
        // already in flight and answers all of its listeners from one load.
        queue.add(new Callable<Runnable>() {
            @Override
            public Runnable call() {
                Bitmap bitmap = null;
                Exception failure = null;
                try {
                    byte[] data = fetch(url);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    failure = e;
                }
                final Bitmap result = bitmap;
                final VolleyError error = result == null ? new VolleyError("Cannot load " + url, failure) : null;
                return new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.onErrorResponse(error);
                            return;
                        }
                        cache.putBitmap(url, result);
                        container.bitmap = result;
                        listener.onResponse(container, false);
                    }
                };
            }
        });
        return container;
    }

    /**
     * Plain file paths and file: URLs are read here as well as http(s), while Volley's ImageLoader
     * loads through its network stack over HTTP.
     */
    static byte[] fetch(String url) throws Exception {
        InputStream in = url.startsWith("http") || url.startsWith("file:") ? new URL(url).openStream()
                : new FileInputStream(new File(url));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
