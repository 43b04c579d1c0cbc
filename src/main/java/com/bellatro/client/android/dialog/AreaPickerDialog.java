/*
 * Dialog built in code: a vertical layout with two ScrollerNumberPicker wheels side by side above
 * an OK button. Callers fill each wheel through setFirstColumn or setSecondColumn and read the
 * picked values from the public wheel fields after OK.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadavik.R;
import com.bellatro.client.android.widget.ScrollerNumberPicker;

import java.util.List;

/** Two wheels (e.g. province and city) and an OK button. */
public class AreaPickerDialog extends Dialog {
    public final ScrollerNumberPicker firstColumn, secondColumn;
    private DialogInterface.OnClickListener confirmListener;

    public AreaPickerDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.addView(firstColumn = new ScrollerNumberPicker(activity));
        wheels.addView(secondColumn = new ScrollerNumberPicker(activity));
        root.addView(wheels);
        Button ok = new Button(activity);
        // The platform button1 id lets outside code find the OK button with findViewById.
        ok.setId(android.R.id.button1);
        ok.setText(R.string.text_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the listener runs, but the wheels still hold their
                // values, so the listener can read them.
                dismiss();
                if (confirmListener != null) {
                    // The listener gets this dialog and BUTTON_POSITIVE, as with a standard
                    // alert's OK button.
                    confirmListener.onClick(AreaPickerDialog.this, BUTTON_POSITIVE);
                }
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    public void setFirstColumn(List<String> names, int selected, ScrollerNumberPicker.OnSelectListener listener) {
        firstColumn.setData(names, selected, listener);
    }

    public void setSecondColumn(List<String> names, int selected, ScrollerNumberPicker.OnSelectListener listener) {
        secondColumn.setData(names, selected, listener);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
