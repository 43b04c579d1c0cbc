package com.quadavik.app.product.ddcar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The search input of the car model search. */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
