package com.bellatro.client.android.view;

/** Told of every scroll of a CustomScrollView. */
public interface OnScrollChangedListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
