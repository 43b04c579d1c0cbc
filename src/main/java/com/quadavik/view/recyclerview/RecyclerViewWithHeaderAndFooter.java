package com.quadavik.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A RecyclerView that can bring one of its items into view. */
public class RecyclerViewWithHeaderAndFooter extends RecyclerView {

    public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToItem(int position) {
        int span = getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
        View item = getChildAt(position / span);
        if (item != null) item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()));
    }
}
