package com.bellatro.client.android.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows pictures in drawee views: a URL (http, https, file, content) or a local file path. A null
 * view or an empty source leaves the view's placeholder.
 */
public final class ImageLoader2 {

    private ImageLoader2() {
    }

    public static void displayImage(SimpleDraweeView view, String urlOrPath) {
        if (view == null) {
            return;
        }
        if (urlOrPath == null || urlOrPath.length() == 0) {
            view.setImageURI((Uri) null);
        } else if (urlOrPath.matches("^(https?|file|content)://.*")) {
            view.setImageURI(Uri.parse(urlOrPath));
        } else {
            displayFile(view, urlOrPath);
        }
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        displayImage(view, url);
    }

    public static void displayUri(SimpleDraweeView view, Uri uri) {
        if (view != null) {
            view.setImageURI(uri);
        }
    }

    public static void displayFile(SimpleDraweeView view, String path) {
        displayUri(view, path == null || path.length() == 0 ? null : Uri.fromFile(new File(path)));
    }
}
