// Stand-in for the Autofit library: shrinks a TextView's text size until its text fits on one
// line of the view's width (not below 8sp), again whenever the text or the layout changes.
package me.grantland.widget;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AutofitHelper {

    private final TextView textView;
    private final float maxTextSize;
    private final float minTextSize;

    private AutofitHelper(TextView view) {
        textView = view;
        maxTextSize = view.getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                view.getResources().getDisplayMetrics());
    }

    public static AutofitHelper create(TextView view) {
        final AutofitHelper helper = new AutofitHelper(view);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                helper.refit();
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                helper.refit();
            }
        });
        helper.refit();
        return helper;
    }

    void refit() {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        CharSequence text = textView.getText();
        if (width <= 0 || text == null) {
            return;
        }
        TextPaint paint = new TextPaint(textView.getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // This stub lowers the size one pixel at a time and measures the text as one line, while
        // Autofit's own helper binary-searches the size to a set precision and fits the text
        // within the view's maximum lines.
        while (size > minTextSize && paint.measureText(text, 0, text.length()) > width) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != textView.getTextSize()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
