package com.bellatro.client.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A layout whose top area (height px) slides out of sight as the content below expands over it
 * (expand, animateHide) and back (collapse, animateShow) over durationMs.
 */
public class MReLativeLayout extends RelativeLayout {

    private ValueAnimator mAnimator;

    public MReLativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand(int height, int durationMs) {
        slide(0, -height, durationMs);
    }

    public void collapse(int height, int durationMs) {
        slide(-height, 0, durationMs);
    }

    public void animateShow(int height, int durationMs) {
        collapse(height, durationMs);
    }

    public void animateHide(int height, int durationMs) {
        expand(height, durationMs);
    }

    /** Moves the top margin from `from` to `to` (the layout's top edge). */
    private void slide(int from, int to, int durationMs) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        boolean running = mAnimator != null && mAnimator.isRunning();
        if (running) {
            mAnimator.cancel();
        }
        if (lp == null || lp.topMargin == to) {
            return;
        }
        ValueAnimator a = ValueAnimator.ofInt(running ? lp.topMargin : from, to).setDuration(durationMs);
        mAnimator = a;
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.topMargin = (Integer) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });
        a.start();
    }
}
