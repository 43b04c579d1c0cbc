package com.bellatro.client.android.widget;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.friend.DialogListeners;

/** A clear button beside an input: shown while the input holds text, empties it on click. */
public class ClearableEditTextHelper {

    public static void bindClearButton(EditText input, View clearButton, TextWatcher... watchers) {
        DialogListeners.bindClearButton(input, clearButton, watchers);
    }
}
