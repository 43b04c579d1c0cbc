package com.bellatro.client.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A title, one text field and OK/cancel. The OK listener reads {@link #getInputText()} from the
 * dialog it receives and closes it itself, so an empty input can keep the dialog open.
 */
public class InputDialogBuilder extends ConfirmDialogBuilder {

    private final EditText input;

    public InputDialogBuilder(Context context) {
        super(context);
        input = new EditText(context);
        builder.setView(input);
        dismissOnPositive = false;
    }

    @Override
    public InputDialogBuilder setTitle(int titleRes) {
        super.setTitle(titleRes);
        return this;
    }

    public InputDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public InputDialogBuilder setTitleText(String title) {
        return setTitle(title);
    }

    @Override
    public InputDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textRes, listener);
        return this;
    }

    @Override
    public InputDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /** An {@link android.text.InputType} value, e.g. TYPE_CLASS_NUMBER (2). */
    public InputDialogBuilder setInputType(int inputType) {
        input.setInputType(inputType);
        return this;
    }

    public String getInputText() {
        return input.getText().toString();
    }
}
