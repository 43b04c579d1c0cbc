/*
 * Shows a dialog holding a PasswordInputView and listens to it, so typing the sixth digit calls
 * submitPassword. The typed text goes to the server for checking. A confirmed password closes the
 * dialog and runs the Runnable given to setOnPasswordConfirmed. A rejected one clears the field
 * for another try and shows the server's message.
 */
package main.com.jiutong.order_lib.pay;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;

import main.com.jiutong.order_lib.presenter.ReplyCallback;
import main.com.jiutong.order_lib.view.PasswordInputView;

/** Asks for the pay password; the server checks it, and only a right one runs the action. */
public class PayPasswordDialog extends Dialog implements PasswordInputView.PasswordListener {
    private final AbstractBaseActivity activity;
    private final PasswordInputView input;
    private Runnable onConfirmed;

    public PayPasswordDialog(AbstractBaseActivity activity) {
        super(activity);
        this.activity = activity;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_password, null);
        input = (PasswordInputView) v.findViewById(R.id.passwordInputView);
        input.setPasswordListener(this);
        setContentView(v);
    }

    /**
     * Returns this so it can be chained with display(); the Runnable must be set before a check
     * can succeed, as it is run without a null check.
     */
    public PayPasswordDialog setOnPasswordConfirmed(Runnable r) {
        onConfirmed = r;
        return this;
    }

    public void display() {
        show();
    }

    @Override
    public void submitPassword() {
        activity.getAppService().checkPassword(input.getText().toString(), new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                if (r.isSuccess()) {
                    dismiss();
                    onConfirmed.run();
                } else {
                    // Clearing the field drops its length below six, so no new check starts until
                    // six new digits are typed.
                    input.setText("");
                    activity.getActivityHelper().showToast(r.message);
                }
            }
        });
    }
}
