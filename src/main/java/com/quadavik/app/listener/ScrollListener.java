package com.quadavik.app.listener;

import android.app.Activity;
import android.widget.AbsListView;
import android.view.View;

/** Hides a floating button while the list scrolls and shows it again when the list stops. */
public class ScrollListener implements AbsListView.OnScrollListener {

    private final View floatingButton;

    public ScrollListener(Activity activity, View floatingButton) {
        this.floatingButton = floatingButton;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        floatingButton.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
