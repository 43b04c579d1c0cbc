/*
 * An EditText that takes at most six numeric, hidden characters; its text watcher calls the
 * listener's submitPassword each time the text reaches six characters.
 */
package main.com.jiutong.order_lib.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** A 6-digit pay password field; the listener hears when all 6 digits are in. */
public class PasswordInputView extends EditText {
    public static final int LENGTH = 6;
    private PasswordListener passwordListener;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops input at six, so the watcher can test for equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Fires again whenever the text comes back to six, for example after deleting one
                // digit and typing it again, or after setText with six characters.
                if (s.length() == LENGTH && passwordListener != null) {
                    passwordListener.submitPassword();
                }
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        passwordListener = listener;
    }

    public interface PasswordListener {
        void submitPassword();
    }
}
