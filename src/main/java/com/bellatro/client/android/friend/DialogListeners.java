package com.bellatro.client.android.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;

/**
 * The contact actions of a screen (add to contacts, delete a contact, open a comment's target, send
 * and check an SMS code, import a Weibo profile) with their progress dialog, and small static view
 * helpers shared by the screens.
 */
public class DialogListeners {

    /** Closes the dialog; the same listener under each name the screens use. */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    public static final DialogInterface.OnClickListener DISMISS = dismissListener, DISMISS_LISTENER = dismissListener,
            DISMISS_ON_CLICK = dismissListener, CANCEL = dismissListener, CANCEL_LISTENER = dismissListener,
            cancelListener = dismissListener, OK = dismissListener, OK_LISTENER = dismissListener, okListener = dismissListener;

    final Activity activity, parentActivity;
    final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    /** "加为人脉" buttons: the user and the options are in the view's tags. */
    public final View.OnClickListener addFriendClickListener = new AddFriendClickListener(this);
    /** Tap on a comment notice: opens what was commented. */
    public final AdapterView.OnItemClickListener commentItemClickListener = new CommentItemClickListener(this);
    /** Long press on a user row: offers to delete the contact. */
    public final AdapterView.OnItemLongClickListener userLongClickListener = new UserLongClickListener(this);

    public DialogListeners(Activity activity, Activity parentActivity) {
        this.activity = activity;
        this.parentActivity = parentActivity;
    }

    public Activity getActivity() {
        return activity;
    }

    public ServiceManager getService() {
        return ServiceManager.getInstance(activity);
    }

    public User getCurrentUser() {
        return getService().getCurrentUser();
    }

    /** The send button sends a code to the number typed in codeInput. */
    public View.OnClickListener newValidateCodeClickListener(Button sendButton, EditText codeInput) {
        return new ValidateCodeClickListener(this, sendButton, codeInput);
    }

    /**
     * Checks code against the number the send button of a newValidateCodeClickListener texted it to; a right code makes
     * that number my mobile, then verified runs (on the main thread), a wrong one says so.
     */
    public void verifyCode(View.OnClickListener validateCodeClickListener, String code, Runnable verified) {
        ((ValidateCodeClickListener) validateCodeClickListener).verifiedAction = verified;
        ((ValidateCodeClickListener) validateCodeClickListener).verifyCode(code);
    }

    /** Fills my empty summary and avatar from a fetched Weibo profile, then runs completion. */
    public RequestListener newWeiboProfileListener(Runnable completion) {
        return new ProfileFetchCallback(this, completion);
    }

    /** Null when the screen goes: its progress dialog closes. */
    public void bindView(View view) {
        if (view == null) {
            dismissProgress();
        }
    }

    void showProgress(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(activity, null, activity.getString(resId));
                }
            }
        });
    }

    void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    void startIntent(Intent intent) {
        intent.putExtra("Base_Extra_ParentActivityClassName", activity.getClass().getName());
        activity.startActivity(intent);
    }

    void openVipPage() {
        startIntent(new Intent().setClassName(activity, "com.quadavik.app.me.vip.VipInfoActivity"));
    }

    /** A badge's text: the count, "99+" above 99. */
    public static String formatCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static String formatBadgeCount(int count) {
        return formatCount(count);
    }

    public static String badgeText(int count) {
        return formatCount(count);
    }

    /** The clear button shows while the input has text and empties it when tapped. */
    public static void bindClearButton(final EditText input, final View clearButton, final TextWatcher... watchers) {
        clearButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                for (TextWatcher w : watchers) w.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher w : watchers) w.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                for (TextWatcher w : watchers) w.afterTextChanged(s);
            }
        });
    }

    /** The keyboard's search key and the button both hide the keyboard and search. */
    public static void bindSearchAction(EditText input, Button button, final View.OnClickListener softInput,
            final View.OnClickListener onSearch) {
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                softInput.onClick(v);
                onSearch.onClick(v);
                return true;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softInput.onClick(v);
                onSearch.onClick(v);
            }
        });
    }

    /** Puts the cursor of the new inputs at the end of their text and focuses the first. */
    public static void bindEditTexts(EditText[] inputs) {
        for (EditText e : inputs) {
            e.setSelection(e.length());
        }
        if (inputs.length > 0) {
            inputs[0].requestFocus();
        }
    }

    public static void initEditTexts(EditText[] inputs) {
        bindEditTexts(inputs);
    }

    /** The installer of that version when it was already downloaded, else null. */
    public static File checkInstalled(Context context, float version) {
        File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_" + version + ".apk");
        return f.isFile() && f.length() > 0 ? f : null;
    }

    /** Shows a hidden tip view after a moment (the publish tips). */
    public static void showPublishTips(final View tips) {
        tips.postDelayed(new Runnable() {
            @Override
            public void run() {
                tips.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    public static void showDelayed(View tips) {
        showPublishTips(tips);
    }

    public static void decorateView(View tips) {
        showPublishTips(tips);
    }

    /** Shows the view now and hides it after ms. */
    public static void showForDuration(final View view, long ms) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, ms);
    }
}
