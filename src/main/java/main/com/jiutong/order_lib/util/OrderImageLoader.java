/*
 * Points a Fresco SimpleDraweeView at a picture URL; a null view is ignored.
 */
package main.com.jiutong.order_lib.util;

import android.net.Uri;

import com.bellatro.android.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/** Shows a product or store picture. */
public class OrderImageLoader {
    public static void displayImage(SimpleDraweeView view, String url, int width, int height) {
        if (view != null) {
            // A null or empty URL clears the view instead of loading.
            view.setImageURI(StringUtils.isNotEmpty(url) ? Uri.parse(url) : null);
        }
    }
}
