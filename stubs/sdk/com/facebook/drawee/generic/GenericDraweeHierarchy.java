// Stand-in for Fresco's GenericDraweeHierarchy: holds the placeholder a SimpleDraweeView shows until
// its image is loaded.
package com.facebook.drawee.generic;

import android.widget.ImageView;

public class GenericDraweeHierarchy {

    private final ImageView view;
    private int placeholderRes;
    private boolean showingImage;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resId) {
        placeholderRes = resId;
        if (!showingImage) {
            showPlaceholder();
        }
    }

    /** Called by the view: false shows the placeholder again (a new image is on its way or failed). */
    public void setShowingImage(boolean showing) {
        showingImage = showing;
        if (!showing) {
            showPlaceholder();
        }
    }

    private void showPlaceholder() {
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        } else {
            view.setImageDrawable(null);
        }
    }
}
