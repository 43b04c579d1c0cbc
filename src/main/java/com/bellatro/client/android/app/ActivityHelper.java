/*
 * Each helper serves one AbstractBaseActivity and keeps a single progress dialog, built on first
 * use and reused by every show and dismiss alias. The many alias methods and listener fields
 * funnel into a few core calls: showToast, showProgressDialog, handleException, openWebPage and
 * openUserProfile. The click listeners read ids, links or numbers from view tags and start screens
 * by class name. Server work goes through the activity's AppService with an ApiCallback, whose
 * onComplete closes the dialog the call opened. checkPayPassword stores the server's answer on the
 * current user, so later calls can decide without a request.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.exception.NetworkException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.dialog.RegionPickerDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Screen-level helpers of AbstractBaseActivity: progress dialog, toasts, error display, soft
 * input and the shared click listeners. Callers often call it from service callbacks on worker
 * threads, so every view change is posted to the main thread. Several names stand for one action.
 */
public class ActivityHelper {

    final AbstractBaseActivity activity;
    /**
     * Kept for the helper's life: a second show only swaps the message on the same dialog, so
     * dialogs never stack.
     */
    private ProgressDialog progressDialog;

    /** Used by adapters that want the helper of their screen. */
    public final ActivityHelper adapterHelper = this;

    public ActivityHelper(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the task at once when already on the main looper, so main-thread callers see the change
     * before returning. Otherwise it posts the task to the activity's mHandler.
     */
    private void ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            activity.mHandler.post(r);
        }
    }

    private String text(int resId) {
        return activity.getString(resId);
    }

    // ---- progress dialog (one per screen) ----

    public void showProgressDialog(final String message) {
        ui(new Runnable() {
            @Override
            public void run() {
                // Skipped for a finishing screen, since a dialog shown then would have no live
                // window.
                if (activity.isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    // Built on getMainActivity(), the top of the parent chain, so a screen running
                    // inside a group shows the dialog in the group's window.
                    progressDialog = new ProgressDialog(activity.getMainActivity());
                    progressDialog.setCancelable(true);
                }
                progressDialog.setMessage(message);
                // show() runs only when hidden, so repeated calls just update the message.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * These aliases resolve a resource id through getString, or default to the loading text.
     */
    public void showProgressDialog(int resId) { showProgressDialog(text(resId)); }
    public void showLoadingDialog() { showProgressDialog(R.string.text_loading); }
    public void showLoadingDialog(int resId) { showProgressDialog(resId); }
    public void showLoading() { showProgressDialog(R.string.text_loading); }
    public void showLoading(int resId) { showProgressDialog(resId); }
    public void showProgress() { showProgressDialog(R.string.text_loading); }
    public void showLoadingView() { showProgressDialog(R.string.text_loading); }
    public void showLoadingMessage(int resId) { showProgressDialog(resId); }
    public void showLoadingMessage(String message) { showProgressDialog(message); }

    /** A no-op when nothing shows. */
    public void dismissProgressDialog() {
        ui(new Runnable() {
            @Override
            public void run() {
                // With no dialog ever built, or one already hidden, nothing happens.
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Errors from dismiss, such as a window already detached, are swallowed so a
                    // late callback cannot crash the screen.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void dismissLoadingDialog() { dismissProgressDialog(); }
    public void dismissLoading() { dismissProgressDialog(); }
    public void hideLoading() { dismissProgressDialog(); }
    public void hideProgress() { dismissProgressDialog(); }
    public void dismissLoadingView() { dismissProgressDialog(); }

    // ---- toasts ----

    public void showToast(final String message) {
        // A null or empty message shows no toast at all, so callers can pass an optional server
        // text unchecked.
        if (StringUtils.isEmpty(message)) {
            return;
        }
        ui(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on the screen's
                // window.
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Aliases with a resource id resolve it through getString and then follow the same empty
     * check.
     */
    public void showToast(int resId) { showToast(text(resId)); }
    public void showMessage(String message) { showToast(message); }
    public void showMessage(int resId) { showToast(resId); }
    public void showToastRes(int resId) { showToast(resId); }
    public void showToastMessage(String message) { showToast(message); }
    public void showToastMessage(int resId) { showToast(resId); }
    public void showToastResource(int resId) { showToast(resId); }
    public void showTextToast(String message) { showToast(message); }
    public void showToastText(String message) { showToast(message); }
    public void showTip(int resId) { showToast(resId); }
    public void showErrorToast(int resId) { showToast(resId); }
    public void showErrorText(String message) { showToast(message); }
    public void showFailureMessage(int resId) { showToast(resId); }
    public void showErrorMessage(int resId) { showToast(resId); }
    public void showFailureHint() { showToast(R.string.text_load_failure); }

    // ---- errors and server replies ----

    /** A network failure gets the network text; any other error its own message. */
    public void handleException(Exception e) {
        // Every error is logged first, then turned into one toast.
        LogUtils.printStackTrace(e);
        // FileNotFoundException is an IOException, so it also gets the network text. The
        // load-failure text is left for non-I/O errors that have no message, or a null e.
        // Examples: an IOException gives the network text; an exception with message "Timeout"
        // shows "Timeout"; an exception with a null message shows the load-failure text.
        if (e instanceof NetworkException || e instanceof FileNotFoundException || e instanceof IOException
                || e == null || StringUtils.isEmpty(e.getMessage())) {
            showToast(e instanceof NetworkException || e instanceof IOException ? R.string.text_network_error
                    : R.string.text_load_failure);
        } else {
            showToast(e.getMessage());
        }
    }

    /**
     * requestTag plays no part; the error shows as in the one-argument form.
     */
    public void handleException(String requestTag, Exception e) { handleException(e); }
    public void showException(Exception e) { handleException(e); }
    public void showError(Exception e) { handleException(e); }
    public void handleError(Exception e) { handleException(e); }

    /** The server's message when it gave one, else the caller's text. */
    public void showResponseMessage(ImResponse response, String fallback) {
        // For example, a reply whose message is "Sold out" shows that text. A null reply, or one
        // with an empty message, shows the fallback.
        showToast(response != null && StringUtils.isNotEmpty(response.message) ? response.message : fallback);
    }

    /**
     * The int forms resolve the fallback text before delegating; the ImResponse aliases below all
     * end in showResponseMessage.
     */
    public void showResponseMessage(ImResponse response, int fallbackResId) { showResponseMessage(response, text(fallbackResId)); }
    public void showResponseError(ImResponse response, String fallback) { showResponseMessage(response, fallback); }
    public void showResponseError(ImResponse response, int fallbackResId) { showResponseMessage(response, fallbackResId); }
    public void showError(ImResponse response, String fallback) { showResponseMessage(response, fallback); }
    public void showErrorMessage(ImResponse response, String fallback) { showResponseMessage(response, fallback); }
    public void handleResult(ImResponse response, int resId) { showResponseMessage(response, resId); }
    public void showResult(ImResponse response, int resId) { showResponseMessage(response, resId); }

    /** Shows the first text of a server "Message" object. */
    public void showServerMessage(JSONObject message) {
        if (message == null) {
            return;
        }
        // Keys come in the JSONObject's own order. Non-string and empty values are skipped, and
        // nothing shows when no key holds text.
        for (Iterator<String> it = message.keys(); it.hasNext(); ) {
            Object v = message.opt(it.next());
            if (v instanceof String && StringUtils.isNotEmpty((String) v)) {
                showToast((String) v);
                return;
            }
        }
    }

    // ---- soft input ----

    public InputMethodManager getInputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** A null view hides the keyboard of the focused view. */
    public void hideSoftInput(View view) {
        // With no view given, the focused view's window is used.
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        // When nothing has focus either, the keyboard is left as it is.
        if (view != null) {
            getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(View view) {
        // Focus comes first, since the input method shows only for the focused view.
        view.requestFocus();
        getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Province and city wheels (the cities follow the province); OK hands the dialog to the listener. */
    public void showRegionPickerDialog(View anchor, DialogInterface.OnClickListener listener) {
        final RegionPickerDialog dialog = new RegionPickerDialog(activity.getMainActivity());
        final List<CityAreaConstant.CityArea> provinces = CityAreaConstant.getFirstCityAreas();
        NumberPicker.OnValueChangeListener cities = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Refills the city wheel from the chosen province's areaID and resets it to its
                // first city.
                dialog.setSecondItems(CityAreaConstant.getCityAreaNames(CityAreaConstant.getCityAreas(provinces.get(newVal).areaID)), 0);
            }
        };
        // The province wheel starts at index 0 and gets the listener so changes refill the cities.
        dialog.setItems(CityAreaConstant.getCityAreaNames(provinces), 0, cities);
        // setItems does not fire the change listener, so it is called by hand once to fill the
        // cities of province 0. An empty province list would make provinces.get(0) fail, hence the
        // guard.
        if (!provinces.isEmpty()) cities.onValueChange(null, 0, 0);
        dialog.setPositiveButtonListener(listener);
        dialog.show();
    }

    public void showRegionPicker(View anchor, DialogInterface.OnClickListener listener) {
        showRegionPickerDialog(anchor, listener);
    }

    /** One wheel of units (fabric ones for fabric), starting at the anchor's text. */
    public void showUnitPickerDialog(View anchor, DialogInterface.OnClickListener listener, boolean isFabric) {
        // The fabric list has three units and the other list seven; the chosen list fills the
        // single wheel.
        List<String> units = Arrays.asList(isFabric ? new String[] {"米", "码", "公斤"} : new String[] {"件", "个", "套", "箱", "台", "公斤", "吨"});
        RegionPickerDialog dialog = new RegionPickerDialog(activity.getMainActivity());
        // The start index is the position of the anchor's text in the list. An anchor that is not
        // a TextView starts at 0.
        dialog.setItems(units, anchor instanceof TextView ? units.indexOf(((TextView) anchor).getText().toString()) : 0, null);
        dialog.setPositiveButtonListener(listener);
        dialog.show();
    }

    public final View.OnClickListener softInputListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard of the clicked view's window, for tapping outside an input.
            hideSoftInput(v);
        }
    };

    // ---- screens ----

    private Intent intent(String className) {
        // Explicit intents by class-name string, so the target class need not be referenced at
        // compile time.
        return new Intent().setClassName(activity, className);
    }

    /**
     * Reads a numeric tag leniently. A Number tag is used directly (Integer 42 gives 42), a string
     * is trimmed and parsed (" 17 " gives 17), and a null view, missing tag or unparsable text
     * ("abc") gives 0.
     */
    static long longTag(View v, int key) {
        Object tag = v == null ? null : v.getTag(key);
        if (tag instanceof Number) {
            return ((Number) tag).longValue();
        }
        try {
            return tag == null ? 0 : Long.parseLong(tag.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens the profile of the user in the view's R.id.tag_user_uid tag. */
    public void openUserProfile(long uid) {
        // Non-positive uids are ignored, so a view without a uid tag (longTag 0) opens nothing.
        if (uid > 0) {
            activity.startActivity(intent("com.quadavik.UserProfileActivity").putExtra("extra_uid", uid));
        }
    }

    public void openWebPage(String url) {
        // Null or empty links open nothing.
        if (StringUtils.isNotEmpty(url)) {
            activity.startActivity(intent("com.quadavik.WebContentActivity").putExtra("extra_url", url));
        }
    }

    public void callPhone(String number) {
        if (StringUtils.isEmpty(number)) {
            return;
        }
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
        } catch (Exception e) {
            // Shown when no app can handle the dial intent or starting it fails.
            showToast(R.string.text_can_not_open_dial);
        }
    }

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    };

    public final View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUserProfile(longTag(v, R.id.tag_user_uid));
        }
    };
    /**
     * Each of these fields is the same listener object, so each opens the profile from the
     * R.id.tag_user_uid tag.
     */
    public final View.OnClickListener mOnUserClickListener = userClickListener;
    public final View.OnClickListener userHelper = userClickListener;
    public final View.OnClickListener profileHelper = userClickListener;
    public final View.OnClickListener userActionClickListener = userClickListener;
    public final View.OnClickListener userOptionClickListener = userClickListener;
    public final View.OnClickListener userActionListener = userClickListener;
    public final View.OnClickListener contactActionListener = userClickListener;
    public final View.OnClickListener moreActionListener = userClickListener;
    public final View.OnClickListener mOnActionClickListener = userClickListener;

    /** Rows carry the user's uid in R.id.tag_user_uid. */
    public final AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row view's tag decides; position and id play no part.
            openUserProfile(longTag(view, R.id.tag_user_uid));
        }
    };
    public final AdapterView.OnItemClickListener mOnUserItemClickListener = userItemClickListener;

    /** Long press on a user row: offers to delete the contact. */
    public final AdapterView.OnItemLongClickListener mOnUserItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A new DialogListeners is built on each long press and its result is returned, so
            // that listener decides whether the press is consumed.
            return new DialogListeners(activity, activity.getMainActivity()).userLongClickListener
                    .onItemLongClick(parent, view, position, id);
        }
    };

    /** Opens the page in the view's R.id.tag_link tag. */
    public final View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object link = v.getTag(R.id.tag_link);
            // The tag's toString is the page address; a missing tag reaches openWebPage as null
            // and opens nothing.
            openWebPage(link == null ? null : link.toString());
        }
    };
    public final View.OnClickListener specialClickListener = linkClickListener;

    /** Rows carry their page in R.id.tag_link. */
    public final AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Delegates with the row view, so the row must carry the R.id.tag_link tag.
            linkClickListener.onClick(view);
        }
    };

    /** Dials the number in R.id.tag_tel, else the view's own text. */
    public final View.OnClickListener telClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tel = v.getTag(R.id.tag_tel);
            if (tel == null) {
                // Order of lookup: R.id.tag_tel, then R.id.tag_mobile_phone, then the TextView's
                // own text; a view with none of these dials nothing.
                tel = v.getTag(R.id.tag_mobile_phone);
            }
            if (tel == null && v instanceof TextView) {
                tel = ((TextView) v).getText();
            }
            callPhone(tel == null ? null : tel.toString());
        }
    };
    public final View.OnClickListener callHelper = telClickListener;

    public final View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.startActivity(intent("com.quadavik.FeedbackActivity"));
        }
    };

    /** Opens the product industry chooser; the result (request 212) comes back to the screen. */
    public final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = intent("com.quadavik.CityAndIndustryFilterSearchActivity");
            // Choose type 2 asks the chooser for the product industry list.
            i.putExtra("extra_chooseType", 2);
            // The answer arrives in the screen's onActivityResult under request code 212.
            activity.startActivityForResult(i, 212);
            // Must follow the start call to apply: the chooser slides in from the bottom while the
            // screen below stays still.
            activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    };
    public final View.OnClickListener industrySwitchClickListener = titleClickListener;

    /** Rows carry the product id in R.id.tag_id. */
    public final AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is narrowed to int for the extra; a missing or unparsable tag gives 0, which
            // opens nothing.
            int productId = (int) longTag(view, R.id.tag_id);
            if (productId > 0) {
                // The owner's uid goes along as extra_friendUid, 0 when the row has no uid tag.
                activity.startActivity(intent("com.bellatro.client.android.app.ProductDetailActivity")
                        .putExtra("extra_productId", productId)
                        .putExtra("extra_friendUid", longTag(view, R.id.tag_user_uid)));
            }
        }
    };
    public final AdapterView.OnItemClickListener onItemClickListener = listItemClickListener;

    /** Order item rows carry the product id in R.id.tag_id. */
    public final View.OnClickListener listItemHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null parent and a zero position and id are enough, since the item listener reads
            // only the view's tags.
            listItemClickListener.onItemClick(null, v, 0, 0);
        }
    };
    public final View.OnClickListener itemClickListener = listItemHandler;

    /** Rows carry the purchase id in R.id.tag_purchase_id and its owner in R.id.tag_user_uid. */
    public final AdapterView.OnItemClickListener purchaseItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int purchaseId = (int) longTag(view, R.id.tag_purchase_id);
            if (purchaseId > 0) {
                // The owner's uid decides the screen: the current user's own purchase opens its
                // detail screen, anyone else's opens the take-business detail.
                boolean mine = longTag(view, R.id.tag_user_uid) == activity.getCurrentUser().uid;
                activity.startActivity(intent(mine ? "com.quadavik.app.purchase.MyPurchaseDetailActivity"
                        : "com.quadavik.app.takebusiness.TakeBusinessDetailActivity").putExtra("extra_purchaseId", purchaseId));
            }
        }
    };

    /** Copies the pressed text to the clipboard. */
    public final View.OnLongClickListener copyTextLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Views that are not TextViews return false, so other long-click handling still runs.
            if (!(v instanceof TextView)) {
                return false;
            }
            try {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries no label, only the text.
                cm.setPrimaryClip(ClipData.newPlainText(null, ((TextView) v).getText()));
                showToast(R.string.text_tips_system_copy_successfully);
            } catch (Exception e) {
                showToast(R.string.text_tips_system_copy_failure);
            }
            // True consumes the press whether or not the copy worked.
            return true;
        }
    };

    public void openShoppingCart() {
        activity.startActivity(intent("main.com.jiutong.order_lib.activity.shopping_cart.ShoppingCartListActivity"));
    }

    public void openVipMember() {
        activity.startActivity(intent("com.quadavik.app.me.vip.VipInfoActivity"));
    }

    public void showServiceTerms() {
        // Both service pages are paths on ServiceManager.baseUrl opened in the web screen.
        openWebPage(ServiceManager.baseUrl + "/h5/service/terms.jsp");
    }

    public void showSaleService() {
        openWebPage(ServiceManager.baseUrl + "/h5/service/aftersale.jsp");
    }

    /** Opens the ad's page. */
    public void openMarketAd(MarketAdBeans.MarketAdBean ad) {
        // A null ad does nothing; an ad with an empty href is dropped by openWebPage.
        if (ad != null) {
            openWebPage(ad.href);
        }
    }

    /** Counts the ad click before it opens. */
    public void prepareAdClick() {
        // Only records the event; the caller opens the ad afterwards.
        EventTracker.trackEvent(activity, "AdvertisementClick");
    }

    /**
     * Runs hasPassword when the wallet pay password is set, else noPassword (null = nothing), on
     * the main thread. With showProgress, a password not known to be set (as after sign-in) is
     * asked of the server first (the pay-settings check).
     */
    public void checkPayPassword(boolean showProgress, final Runnable hasPassword, final Runnable noPassword) {
        // The server is asked only when a progress is wanted and the flag is false. A cached true
        // is trusted without a request.
        if (showProgress && !activity.getCurrentUser().hasPassword) {
            showLoading();
            activity.getAppService().checkPaySettings(new ApiCallback<ImResponse>() {
                @Override
                public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) {
                    // On failure the server's message, or the load-failure text, is shown and
                    // neither runnable runs.
                    if (!response.isSuccess()) {
                        showResponseMessage(response, R.string.text_load_failure);
                        return;
                    }
                    // Stores the answer on the current user, so later checks skip the request
                    // while it stays true.
                    activity.getCurrentUser().hasPassword = response.dataObject.optBoolean("hasPassword");
                    // Recursing with showProgress false goes straight to the branch below, so one
                    // reply never triggers a second request. For example, a first call with the
                    // flag false and a reply of true sets the flag and runs hasPassword.
                    checkPayPassword(false, hasPassword, noPassword);
                }

                @Override
                public void onError(Exception e) {
                    handleException(e);
                }

                @Override
                public void onComplete() {
                    // Runs after success or error alike, closing the dialog opened above.
                    dismissLoading();
                }
            });
            return;
        }
        // Both runnables are optional; the chosen one runs on the main thread through ui.
        Runnable r = activity.getCurrentUser().hasPassword ? hasPassword : noPassword;
        if (r != null) {
            ui(r);
        }
    }

    public void checkPayPasswordSet(boolean showProgress, Runnable hasPassword, Runnable noPassword) {
        checkPayPassword(showProgress, hasPassword, noPassword);
    }

    public void checkWalletPassword(boolean showProgress, Runnable hasPassword, Runnable noPassword) {
        checkPayPassword(showProgress, hasPassword, noPassword);
    }

    /** Asks the seller about the product in a chat carrying the product and the remark. */
    public void sendProductInquiry(int productId, long friendUid, String remark) {
        JSONObject card = new JSONObject();
        try {
            // The card carries the product id, the seller's uid and the remark; a failing put is
            // ignored, so the chat opens with whatever was set.
            card.put("productId", productId).put("productUserId", friendUid).put("remark", remark);
        } catch (Exception e) {
        }
        // The chat is opened with the seller (friendUid) through the chat helper, with the card
        // attached.
        activity.getJMessageChatActivityHelper().openChat(friendUid, null, card);
    }

    /**
     * Signs in again with the password; when it is right the input dialog closes and the account
     * editor opens (request 236).
     */
    public void verifyPasswordToChangeAccount(String password, final DialogInterface dialog) {
        // The progress dialog is shown before the request and closed in onComplete.
        showProgressDialog(R.string.text_loading);
        activity.getAppService().login(activity.getCurrentUser().account, password, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                // Posted to the main thread because callbacks may arrive on a worker thread; the
                // password dialog closes before the editor opens.
                ui(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The editor result comes back under request code 236, with
                        // extra_change_account marking the account change.
                        activity.startActivityForResult(intent("com.quadavik.app.me.MeEditorMyPhoneActivity")
                                .putExtra("extra_change_account", true), 236);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    /** Opens the red packets of the given orders (the page on the server does the claiming). */
    public void openRedPacket(java.util.List<?> orderIds, String productName) {
        StringBuilder ids = new StringBuilder();
        for (Object id : orderIds) {
            // Joins the ids with commas and no leading comma: [3, 8, 15] gives "3,8,15", and an
            // empty list leaves the ids parameter empty.
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        activity.startActivity(intent("com.quadavik.WebContentActivity")
                .putExtra("extra_url", ServiceManager.baseUrl + "/h5/redpacket.jsp?ids=" + ids)
                .putExtra("extra_labelTitle", productName));
    }

    public void showWaitingIncomes(java.util.List<?> incomeIds, String productName) {
        openRedPacket(incomeIds, productName);
    }

    /** App start hook: nothing to prepare beyond what the service does itself. */
    public void onLaunch() {
    }

    public void setDataChanged(boolean changed) {
        // Only true sets RESULT_OK; false leaves any result already set untouched.
        if (changed) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    public Intent getAppSettingsIntent() {
        // Opens this app's details page in the system settings, via a package: uri of the app's
        // own package name.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }

    /** Bytes of the picked or taken image; null when it cannot be read. */
    public byte[] getImageBytes(Uri uri, boolean deleteAfterRead) {
        try {
            return readImageBytes(uri, deleteAfterRead);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    public byte[] readImageBytes(Uri uri, boolean deleteAfterRead) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            return IOUtils.toByteArray(in);
        } finally {
            // The stream is closed even when reading fails.
            in.close();
            // Only file: uris are deleted after reading, and the delete runs whether or not the
            // read succeeded; content: uris stay untouched.
            if (deleteAfterRead && "file".equals(uri.getScheme())) {
                new java.io.File(uri.getPath()).delete();
            }
        }
    }

    /**
     * Six common mail domains offered as completions.
     */
    private static final String[] EMAIL_DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "gmail.com", "hotmail.com"};

    /** Offers the common mail domains once "@" is typed. */
    public void setupEmailAutoComplete(final AutoCompleteTextView view) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line);
        view.setAdapter(adapter);
        // A threshold of 1 lets the dropdown appear from the first typed character.
        view.setThreshold(1);
        view.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(android.text.Editable s) {
                String t = s.toString();
                int at = t.indexOf('@');
                // The suggestions are rebuilt from scratch on every edit.
                adapter.clear();
                // An "@" at position 0 gives no suggestions, since a name must come first.
                if (at > 0) {
                    for (String d : EMAIL_DOMAINS) {
                        // Only domains starting with the text after "@" are offered. With "ab@"
                        // typed, the part after "@" is empty, so all six appear, each prefixed
                        // with "ab@".
                        if (d.startsWith(t.substring(at + 1))) {
                            adapter.add(t.substring(0, at + 1) + d);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setupAutoCompleteText(AutoCompleteTextView view) {
        setupEmailAutoComplete(view);
    }

    /**
     * Keeps the list header in its row while the row is at or below the list top (inList), and
     * moves it into the fixed sticky container once the row scrolled past.
     */
    public void switchStickyHeaderView(FrameLayout wrapperInList, FrameLayout stickyContent, View header, boolean inList) {
        // Any missing piece makes the call a no-op, so it may run before the views exist.
        if (header == null || stickyContent == null || wrapperInList == null) {
            return;
        }
        ViewGroup target = inList ? wrapperInList : stickyContent;
        // Already in place: repeated scroll callbacks cost nothing.
        if (header.getParent() == target) {
            return;
        }
        if (!inList) {
            // The row keeps its height while empty, so the list does not jump.
            wrapperInList.setMinimumHeight(header.getHeight());
        }
        // A view may have only one parent, so the header leaves its current container before
        // joining the target.
        if (header.getParent() != null) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        target.addView(header);
        // The sticky container is visible only while it holds the header.
        stickyContent.setVisibility(inList ? View.GONE : View.VISIBLE);
    }
}
