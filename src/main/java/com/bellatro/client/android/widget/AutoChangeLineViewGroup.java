/*
 * Measures every child, then runs one flow routine in both the measure and layout passes, so the
 * reported height always matches where children are placed.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, starting a new line when one does not fit. */
public class AutoChangeLineViewGroup extends ViewGroup {

    /** Gaps between children and between lines (px). */
    public int horizontalSpacing, verticalSpacing;

    public AutoChangeLineViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width counts as unlimited, which keeps every child on one line, and is
        // reported as width 0.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        // Children get at most the line width and unlimited height.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = place(width, false);
        setMeasuredDimension(width == Integer.MAX_VALUE ? 0 : width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Walks the children in lines within width; returns the height used. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
            // A wrap happens only past the first child of a line, so a child wider than the line
            // sits alone instead of leaving an empty line. Example: width 100, no padding, spacing
            // 10, three 40 px children go at x 0 and 50, and the third (100 + 40 > 100) starts a
            // new line.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            if (layout) {
                c.layout(x, y, x + w, y + h);
            }
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // With no children this is just the top and bottom padding.
        return y + lineHeight + getPaddingBottom();
    }
}
