/*
 * Picks one or two texts from NumberPicker wheels. setItems fills the first wheel and can attach a
 * change listener, through which a caller can refill the second wheel with setSecondItems. The
 * second wheel stays hidden until that call. On OK the dialog closes, then the positive listener
 * gets the dialog and reads the choice through the wheel getters and getSelectedText.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quadavik.R;

import java.util.List;

/**
 * A picker of one or two wheels (e.g. province and city, or a unit) with an OK button; the OK
 * listener gets this dialog and reads the wheels' selected texts.
 */
public class RegionPickerDialog extends Dialog {

    /** One wheel of texts. */
    public static class Wheel extends NumberPicker {
        /**
         * Starts empty so getSelectedText returns the empty string before setItems.
         */
        private String[] items = new String[0];

        public Wheel(Context context) {
            super(context);
            // Blocks focus on the picker's inner text field, so values are chosen by scrolling
            // rather than typed.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            // Width 0 with weight 1 makes visible wheels share the row equally.
            setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        public void setItems(List<String> list, int index) {
            // Cleared first so an earlier, shorter array is never paired with the new min and max
            // range.
            setDisplayedValues(null);
            items = list.toArray(new String[0]);
            setMinValue(0);
            // An empty list still gets the range 0..0, because the picker needs max at least min.
            setMaxValue(Math.max(0, items.length - 1));
            setDisplayedValues(items.length == 0 ? null : items);
            // The index is clamped into range; e.g. with 3 items, index 7 selects 2 and -1 selects
            // 0.
            setValue(Math.max(0, Math.min(index, items.length - 1)));
        }

        public String getSelectedText() {
            // An empty list has one slot but no text, so this returns the empty string.
            return items.length == 0 ? "" : items[getValue()];
        }
    }

    private final Wheel firstWheel, secondWheel;
    private DialogInterface.OnClickListener positiveListener;

    public RegionPickerDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(firstWheel = new Wheel(context));
        wheels.addView(secondWheel = new Wheel(context));
        // Hidden until setSecondItems; a GONE view takes no space, so a one-wheel picker gives the
        // first wheel the whole row.
        secondWheel.setVisibility(View.GONE);
        root.addView(wheels);
        Button ok = new Button(context);
        ok.setText(R.string.text_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional; OK still closes the dialog without one.
                if (positiveListener != null) positiveListener.onClick(RegionPickerDialog.this, BUTTON_POSITIVE);
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    /** Fills the first wheel; the listener (may be null) hears its changes. */
    public void setItems(List<String> items, int selectedIndex, NumberPicker.OnValueChangeListener listener) {
        firstWheel.setItems(items, selectedIndex);
        // Passing null removes a listener set by an earlier call.
        firstWheel.setOnValueChangedListener(listener);
    }

    /** Fills and shows the second wheel. */
    public void setSecondItems(List<String> items, int selectedIndex) {
        secondWheel.setItems(items, selectedIndex);
        secondWheel.setVisibility(View.VISIBLE);
    }

    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public Wheel getFirstWheel() {
        return firstWheel;
    }

    public Wheel getSecondWheel() {
        return secondWheel;
    }

    /**
     * getPickerView and getProvinceView return the same first wheel as getFirstWheel, and
     * getCityView returns the same second wheel as getSecondWheel.
     */
    public Wheel getPickerView() {
        return firstWheel;
    }

    public Wheel getProvinceView() {
        return firstWheel;
    }

    public Wheel getCityView() {
        return secondWheel;
    }
}
