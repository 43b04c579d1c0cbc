/*
 * Passes every scroll offset change to at most one listener, after ScrollView's own handling. A
 * new listener replaces the old one, and null stops the reports.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports its scrolls. */
public class CustomScrollView extends ScrollView {

    private OnScrollChangedListener listener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Arguments are the new and old horizontal and vertical offsets in pixels.
        if (listener != null) listener.onScrollChanged(l, t, oldl, oldt);
    }
}
