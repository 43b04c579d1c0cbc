/*
 * Wraps a plain Dialog built from a layout. Callers fill the version choices with setVersions,
 * attach a submit handler, and read the chosen version and the trimmed contact fields back when it
 * fires. The caller closes it with dismiss.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadavik.R;

/** Application form of a marketing service: one of its versions ("a,b,c"; the first is chosen), contact name and phone. */
public class MarketingDialog {
    private final Dialog dialog;
    private final RadioGroup versionsGroup;

    public MarketingDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.marketing_dialog);
        versionsGroup = (RadioGroup) dialog.findViewById(R.id.versions_group);
    }

    public void setVersions(String versions) {
        versionsGroup.removeAllViews();
        // Entries are trimmed and blank ones skipped: "a, ,b " gives the buttons "a" and "b".
        // Previous buttons are removed first, so repeated calls do not stack.
        for (String v : versions.split(",")) {
            if (v.trim().length() > 0) {
                RadioButton b = new RadioButton(dialog.getContext());
                b.setText(v.trim());
                versionsGroup.addView(b);
                // RadioGroup gives an added button without an id a generated one, so checking by
                // id works here for the first button.
                if (versionsGroup.getChildCount() == 1) {
                    versionsGroup.check(b.getId());
                }
            }
        }
        // With no non-blank entries the group is hidden, and getSelectedVersion then returns "".
        versionsGroup.setVisibility(versionsGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public MarketingDialog setOnSubmitListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.button_submit).setOnClickListener(listener);
        return this;
    }

    /** The chosen version, "" when the service has none. */
    public String getSelectedVersion() {
        // With nothing checked, the id is -1, the lookup finds nothing, and the result is "".
        RadioButton b = (RadioButton) versionsGroup.findViewById(versionsGroup.getCheckedRadioButtonId());
        return b == null ? "" : b.getText().toString();
    }

    public String getContactName() {
        return ((EditText) dialog.findViewById(R.id.contact_name)).getText().toString().trim();
    }

    public String getContactPhone() {
        return ((EditText) dialog.findViewById(R.id.contact_phone)).getText().toString().trim();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
