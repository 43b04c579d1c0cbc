/*
 * Decides only on touch-down whether the touch falls on a ClickableSpan. linkHit keeps that answer
 * until the next down, so later events of the same gesture read the same result.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** A TextView that tells whether the last touch hit a link of its text (linkHit). */
public class TextViewFixTouchConsume extends TextView {

    public boolean linkHit;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            linkHit = false;
            // Before the first layout there is no Layout to map the touch to a text offset, so
            // linkHit stays false.
            if (getText() instanceof Spanned && getLayout() != null) {
                int off = getOffsetForPosition(event.getX(), event.getY());
                linkHit = ((Spanned) getText()).getSpans(off, off, ClickableSpan.class).length > 0;
            }
        }
        // Touch handling itself is left to TextView; the field only records.
        return super.onTouchEvent(event);
    }
}
