package com.bellatro.client.android.image;

import android.net.Uri;

import com.bellatro.client.android.util.ImageLoader2;
import com.facebook.drawee.view.SimpleDraweeView;

/** Shows a URL, a file path or a drawable in a drawee view; a null view is skipped. */
public final class FrescoImageHelper {

    private FrescoImageHelper() {
    }

    public static void display(SimpleDraweeView view, String urlOrPath) {
        ImageLoader2.displayImage(view, urlOrPath);
    }

    public static void display(SimpleDraweeView view, int drawableRes) {
        if (view != null) {
            view.setImageURI((Uri) null);
            view.setImageResource(drawableRes);
        }
    }
}
