/*
 * Animates a ball image in a straight line from one view's window position to another's, with both
 * positions measured against the root layout. startAnimation adds the ball to the root if it has
 * no parent and runs a TranslateAnimation for the given duration. When the animation ends, the
 * ball is removed from the root. The start and end are passed on to the listener set by
 * setAnimationListener, if one is set.
 */
package com.quadavik.anim;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** Flies a ball image from one view to another inside a RelativeLayout, telling the listener at start and end. */
public class CartAnimationHelper {

    public interface CartAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final RelativeLayout root;
    private final ImageView ball;
    private final View from, to;
    private final int width, height, duration;
    /**
     * May stay null; both callbacks check it before forwarding.
     */
    private CartAnimationListener listener;

    public CartAnimationHelper(Activity activity, RelativeLayout root, ImageView ball, View from, View to, int width, int height, int durationMs) {
        this.root = root;
        this.ball = ball;
        this.from = from;
        this.to = to;
        this.width = width;
        this.height = height;
        this.duration = durationMs;
    }

    public void setAnimationListener(CartAnimationListener listener) {
        this.listener = listener;
    }

    public void startAnimation() {
        int[] r = new int[2], f = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        from.getLocationInWindow(f);
        to.getLocationInWindow(t);
        if (ball.getParent() == null) root.addView(ball, new RelativeLayout.LayoutParams(width, height));
        // Offsets are window positions minus the root's, so the ball, laid out at the root's
        // top-left, starts over from and ends over to; e.g. root at (0,100) and from at (40,300)
        // give a start of (40,200).
        TranslateAnimation a = new TranslateAnimation(f[0] - r[0], t[0] - r[0], f[1] - r[1], t[1] - r[1]);
        a.setDuration(duration);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the ball lets the next call add it again through the parent check.
                root.removeView(ball);
                if (listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ball.startAnimation(a);
    }
}
