/*
 * Moves a view from one view's window position to another's using its ViewPropertyAnimator, with
 * positions measured against the root layout. start adds the view to the root if it has no parent,
 * sets its translation to the from offset and calls onShow. It then animates the translation to
 * the to offset over the duration in milliseconds. At the end it removes the view from the root
 * and calls onAddedToCart.
 */
package com.quadavik.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Flies a view from one view to another inside a root layout (the add-to-cart ball). */
public class PromotionHelper {

    public interface PromotionCallback {
        void onShow();

        void onAddedToCart();
    }

    final ViewGroup root;
    final View flying, from, to;
    final int width, height, duration;
    PromotionCallback callback;

    public PromotionHelper(Activity activity, ViewGroup root, View flying, View from, View to, int width, int height,
            int duration) {
        this.root = root;
        this.flying = flying;
        this.from = from;
        this.to = to;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public void setCallback(PromotionCallback callback) {
        this.callback = callback;
    }

    public void start() {
        int[] r = new int[2], f = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        from.getLocationInWindow(f);
        to.getLocationInWindow(t);
        if (flying.getParent() == null) {
            root.addView(flying, new ViewGroup.LayoutParams(width, height));
        }
        // Setting the translation first places the view over from before it moves; e.g. root at
        // (0,50) and from at (30,250) give (30,200).
        flying.setTranslationX(f[0] - r[0]);
        flying.setTranslationY(f[1] - r[1]);
        if (callback != null) callback.onShow();
        flying.animate().translationX(t[0] - r[0]).translationY(t[1] - r[1]).setDuration(duration).withEndAction(new Runnable() {

            @Override
            public void run() {
                root.removeView(flying);
                if (callback != null) callback.onAddedToCart();
            }
        });
    }
}
