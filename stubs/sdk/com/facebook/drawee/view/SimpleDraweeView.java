// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows its placeholder, loads the image of
// a file:// (or plain path), content:// or http(s) Uri on a background thread and shows it on the
// main thread; setAspectRatio sets height = width / ratio.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleDraweeView extends ImageView {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "drawee-loader");
        t.setDaemon(true);
        return t;
    });

    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);
    private float aspectRatio;
    private Uri uri;
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0 && getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio + 0.5f));
        }
    }

    public DraweeController getController() {
        return controller;
    }

    /** Loads the controller's Uri and tells its listener the size of the image once it is set. */
    public void setController(DraweeController controller) {
        // A null controller throws on the next line here, whereas Fresco's DraweeView accepts null
        // to clear the view's controller.
        this.controller = controller;
        setImageURI(controller.uri);
    }

    /** Shows the placeholder, then the loaded image unless another Uri was set meanwhile. */
    @Override
    public void setImageURI(final Uri uri) {
        // The controller field is kept, so its listener still fires when the same Uri is set
        // again. In Fresco, setImageURI builds a new controller without that listener and sets it
        // in place of the old one.
        this.uri = uri;
        hierarchy.setShowingImage(false);
        if (uri == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = open(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // A failed load is only logged here, where Fresco would report it to the
                // controller listener's onFailure.
                android.util.Log.w("SimpleDraweeView", "cannot load " + uri + ": " + e);
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null && uri.equals(this.uri)) {
                    setImageBitmap(loaded);
                    hierarchy.setShowingImage(true);
                    if (controller != null && controller.listener != null && uri.equals(controller.uri)) {
                        // The id passed is the Uri text and the animatable is always null, where
                        // Fresco passes the controller's own id.
                        controller.listener.onFinalImageSet(uri.toString(), new ImageInfo() {
                            public int getWidth() {
                                return loaded.getWidth();
                            }

                            public int getHeight() {
                                return loaded.getHeight();
                            }
                        }, null);
                    }
                }
            });
        });
    }

    private InputStream open(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if ("content".equals(scheme)) {
            return getContext().getContentResolver().openInputStream(uri);
        }
        URLConnection c = new java.net.URL(uri.toString()).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        return c.getInputStream();
    }
}
