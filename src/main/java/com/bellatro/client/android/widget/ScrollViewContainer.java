package com.bellatro.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Two pages stacked vertically, each as tall as the container: child 0 (upper page) and child 1
 * (lower page). Pulling up at the end of the upper page brings the lower page; pulling down at the
 * top of the lower page (when the callback allows) brings the upper one back.
 */
public class ScrollViewContainer extends RelativeLayout {

    public interface FixInterface {
        /** page 0: the lower page shows, 1: the upper page. */
        void autoScrollDone(int page);

        boolean canPullDown();

        void onLayout();
    }

    private FixInterface callback;
    private int page = 1;
    private float offset, lastY;
    private boolean dragging;
    /** Where the pages were when the callback was last told, so a layout it causes does not tell it again. */
    private float told = Float.NaN;

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCallback(FixInterface callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t, top = (page == 1 ? 0 : -h) + (int) offset;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, top + i * h, r - l, top + (i + 1) * h);
        }
        if (callback != null && (changed || told != top)) {
            told = top;
            callback.onLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return super.dispatchTouchEvent(ev);
        View upper = getChildAt(0), lower = getChildAt(1);
        float y = ev.getY(), dy = y - lastY;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            lastY = y;
            if (dragging || page == 1 && dy < 0 && !upper.canScrollVertically(1)
                    || page == 0 && dy > 0 && !lower.canScrollVertically(-1) && (callback == null || callback.canPullDown())) {
                if (!dragging) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                dragging = true;
                offset = page == 1 ? Math.max(-getHeight(), Math.min(0, offset + dy)) : Math.max(0, Math.min(getHeight(), offset + dy));
                requestLayout();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                boolean turn = Math.abs(offset) > getHeight() / 4f;
                offset = 0;
                if (turn) {
                    page = 1 - page;
                }
                requestLayout();
                if (turn && callback != null) callback.autoScrollDone(page);
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Back to the upper page. */
    public void autoScrollToTop() {
        page = 1;
        offset = 0;
        requestLayout();
        if (callback != null) callback.autoScrollDone(1);
    }
}
