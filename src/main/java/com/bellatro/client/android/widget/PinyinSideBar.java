/*
 * Draws # and A to Z evenly down its height and maps the y of a touch to one of them. The listener
 * hears a letter only when the finger moves onto a different one. Lifting or cancelling clears the
 * current letter, so the same letter fires again on the next touch.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The letter bar beside a name list: touching a letter tells the listener. */
public class PinyinSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * Splitting at every position except the start gives 27 one-character strings with no empty
     * first element.
     */
    static final String[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("(?!^)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is under the finger.
     */
    private int touched = -1;

    public PinyinSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        // 11 scaled pixels, so the text follows the user's font size.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slot, with its baseline a quarter slot above the slot bottom:
        // height 540 gives h = 20 and the first baseline at 15.
        float h = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Height 540 and y 100 give 100 / 540 * 27 = 5.0, index 5, "E". Zero height gives -1, and
        // touches outside the bar give indexes that the range check below drops.
        int i = getHeight() <= 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else if (i != touched && i >= 0 && i < LETTERS.length) {
            touched = i;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[i]);
            }
        }
        // Consumes every event so the bar receives the whole gesture.
        return true;
    }
}
