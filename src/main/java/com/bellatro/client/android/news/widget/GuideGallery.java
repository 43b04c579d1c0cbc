package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/** The top-article strip; the screen's timer moves it with scrolls and a fling of no events. */
public class GuideGallery extends Gallery {

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return e1 == null ? false : super.onFling(e1, e2, velocityX, velocityY);
    }
}
