/*
 * Collects settings in fields and applies them to an AlertDialog only on the first show. Each
 * button click is routed to a listener that receives this builder rather than the AlertDialog.
 * Subclasses set up extra content through the shared builder and may turn off dismissOnPositive.
 * In that case show replaces the OK button's click handler so the dialog stays open until the
 * listener closes it through dismiss.
 */
package com.bellatro.client.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.quadavik.R;

/**
 * Message (or title) with an OK button and, unless single, a cancel button. The builder is itself
 * the DialogInterface that the button listeners receive, so they can cast it back. A null button
 * text keeps the default text; a button without listener just closes the dialog.
 */
public class ConfirmDialogBuilder implements DialogInterface {

    protected final Context context;
    protected final AlertDialog.Builder builder;
    /**
     * Null until the first show; dismiss, cancel and getButton do nothing useful before then.
     */
    protected AlertDialog dialog;
    protected CharSequence positiveText, negativeText;
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private boolean singleButton;
    private boolean cancelable = true, canceledOnTouchOutside = true;
    /**
     * Null keeps the theme's button color.
     */
    private Integer buttonTextColor;
    /** False keeps the dialog open after the OK button, for listeners that check the input first. */
    protected boolean dismissOnPositive = true;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // Defaults apply when no button text is set. A subclass may null positiveText to leave out
        // the OK button.
        positiveText = context.getText(R.string.text_ok);
        negativeText = context.getText(R.string.text_cancel);
    }

    public ConfirmDialogBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public ConfirmDialogBuilder setMessage(int messageRes) {
        return setMessage(context.getText(messageRes));
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialogBuilder setMessageResource(int messageRes) {
        return setMessage(messageRes);
    }

    public ConfirmDialogBuilder setMessageRes(int messageRes) {
        return setMessage(messageRes);
    }

    public ConfirmDialogBuilder withMessage(int messageRes) {
        return setMessage(messageRes);
    }

    public ConfirmDialogBuilder setMessageText(String message) {
        return setMessage(message);
    }

    public ConfirmDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textRes), listener);
    }

    public ConfirmDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            positiveText = text;
        }
        positiveListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setPositiveButtonResource(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textRes, listener);
    }

    public ConfirmDialogBuilder withPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textRes, listener);
    }

    /** OK button with the given (or default) text and listener. */
    public ConfirmDialogBuilder setButtons(CharSequence positiveText, DialogInterface.OnClickListener positive) {
        return setPositiveButton(positiveText, positive);
    }

    /** Sets the OK button as {@link #setButtons} does and shows the dialog. */
    public ConfirmDialogBuilder setButtonListeners(CharSequence positiveText, DialogInterface.OnClickListener positive) {
        setPositiveButton(positiveText, positive).show();
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textRes), listener);
    }

    public ConfirmDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            negativeText = text;
        }
        negativeListener = listener;
        return this;
    }

    public ConfirmDialogBuilder withNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textRes, listener);
    }

    /** True shows only the OK button. */
    public ConfirmDialogBuilder setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public ConfirmDialogBuilder setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public ConfirmDialogBuilder withButtonTextColor(int color) {
        return setButtonTextColor(color);
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    /** Button 1 is OK, 2 is cancel; null before show or when the button is absent. */
    public Button getButton(int which) {
        // Only 1 selects OK; any other number, such as 2 or 0, selects cancel.
        return dialog == null ? null : dialog.getButton(which == 1 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
    }

    /**
     * AlertDialog closes itself after a button click. With a null listener, the click only closes
     * the dialog.
     */
    private DialogInterface.OnClickListener forward(final DialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(ConfirmDialogBuilder.this, which);
                }
            }
        };
    }

    public void show() {
        // The dialog is built once. Button texts, listeners, single-button, cancelable and
        // touch-outside settings changed after the first show have no effect, while color and
        // dismissOnPositive are applied again on every show.
        if (dialog == null) {
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, forward(positiveListener));
            }
            if (!singleButton && negativeText != null) {
                builder.setNegativeButton(negativeText, forward(negativeListener));
            }
            dialog = builder.create();
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        dialog.show();
        // The buttons exist only once the dialog is shown, so the color must be set after show.
        for (int which : new int[] { BUTTON_POSITIVE, BUTTON_NEGATIVE }) {
            Button button = dialog.getButton(which);
            if (button != null && buttonTextColor != null) {
                button.setTextColor(buttonTextColor);
            }
        }
        Button ok = dialog.getButton(BUTTON_POSITIVE);
        // Replacing the button's own click handler skips AlertDialog's automatic close. The
        // positive listener is then called directly, and if it is null a click does nothing.
        if (!dismissOnPositive && ok != null) {
            ok.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(ConfirmDialogBuilder.this, BUTTON_POSITIVE);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Before the first show there is no dialog, so this returns without effect.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
