/*
 * Wraps the platform NumberPicker so that setData maps a list of texts onto the values 0 to n-1.
 * Each value change is passed to the listener as both selecting and endSelect, with the same index
 * and text.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/** A wheel of texts; the listener hears the index and text the wheel stops at. */
public class ScrollerNumberPicker extends NumberPicker implements NumberPicker.OnValueChangeListener {
    private String[] items = new String[0];
    private OnSelectListener listener;

    public interface OnSelectListener {
        void selecting(int id, String text);

        void endSelect(int id, String text);
    }

    public ScrollerNumberPicker(Context context) {
        super(context);
        // Keeps the picker's inner text field from taking focus, which stops it from being edited
        // by keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 lets several pickers share a horizontal LinearLayout equally.
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setOnValueChangedListener(this);
    }

    public void setData(List<String> list, int selected, OnSelectListener listener) {
        this.listener = listener;
        // Cleared first so the old array never has to fit the new range while min and max change.
        setDisplayedValues(null);
        items = list.toArray(new String[0]);
        setMinValue(0);
        // An empty list still gets the range 0 to 0, with no displayed values.
        setMaxValue(Math.max(0, items.length - 1));
        setDisplayedValues(items.length == 0 ? null : items);
        // Clamps the selection: 7 with 3 items gives 2, a negative gives 0, and an empty list
        // gives max(0, -1) = 0.
        setValue(Math.max(0, Math.min(selected, items.length - 1)));
    }

    public String getSelectedText() {
        // Returns "" for an empty list.
        return items.length == 0 ? "" : items[getValue()];
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Nothing is reported for an empty list, where index 0 has no text.
        if (listener != null && items.length > 0) {
            listener.selecting(newVal, items[newVal]);
            listener.endSelect(newVal, items[newVal]);
        }
    }
}
