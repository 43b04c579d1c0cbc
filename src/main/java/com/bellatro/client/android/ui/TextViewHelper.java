package com.bellatro.client.android.ui;

import android.widget.TextView;

public final class TextViewHelper {

    /** Sets the text; a null view is ignored and a null text shows as empty. */
    public static void setText(TextView view, String text) {
        if (view != null) view.setText(text == null ? "" : text);
    }
}
