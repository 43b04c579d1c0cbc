/*
 * Seller center screen that fetches wallet balance, finished-order totals and per-status order
 * counts from the seller info API, then shows them next to the inherited tab badges. onCreate
 * starts that load, runs the wallet password check and sets the navigation bar, whose right button
 * opens the chat list. Loaded values are cached in fields so onResume can redraw the badges
 * without refetching. An OrderChangedEvent triggers a full reload, and a LoginStateEvent or a
 * resume refreshes the unread message badge.
 */
package com.bellatro.client.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import main.com.jiutong.order_lib.activity.account.TabOrderSeller_Activity;
import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;
import main.com.jiutong.order_lib.event.OrderChangedEvent;
import main.com.jiutong.order_lib.util.ListEmptyHelper;

public class SaleCenterActivity extends TabOrderSeller_Activity {

    /**
     * Cached per-status counts. They start at 0, so refreshCounts before the first successful
     * response hides every badge.
     */
    private int payWaitDeliveryCount;
    private int waitReceiptCount;
    private int refundCount;

    @ViewInject(R.id.text_wallet_money)
    private TextView walletMoneyText;

    @ViewInject(R.id.text_success_order)
    private TextView successOrderText;

    @ViewInject(R.id.text_sell_money)
    private TextView sellMoneyText;

    private double balance;
    private int finishedOrderCount;
    private double finishedOrderTotalPrice;

    private int noPayOrderCount;
    /**
     * The Runnable handed to checkWalletPassword builds a dialog asking the user to set a wallet
     * password, and checkWalletPassword decides whether it runs. Touching outside the dialog does
     * not close it. The setting button opens PasswordActivity and dismisses the dialog, while the
     * other button only dismisses it.
     */
    public void showPasswordDialog()  {
        getActivityHelper().checkWalletPassword(false, null, new Runnable() {
            @Override
            public void run() {
                ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(SaleCenterActivity.this).setMessageResource(R.string.setting_password_hint)
                        .setPositiveButtonResource(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(SaleCenterActivity.this, PasswordActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setButtonTextColor(getResources().getColor(R.color.rmt_trend_name_color));
                confirmDialogBuilder.setCanceledOnTouchOutside(false);
                confirmDialogBuilder.show();
            }
        });
    }


    public void refreshMessageBadge() {
        // The unread count comes from the message centre and is formatted by formatCount, and the
        // badge is hidden when the count is 0.
        int unreadCount = getMessageCentre().getUnreadMessageCount();
		getNavigationBarHelper().messageCountText.setText(com.bellatro.client.android.friend.DialogListeners.formatCount(unreadCount));
		getNavigationBarHelper().messageCountText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void loadSaleData() {
        getAppService().getSellerCenterInfo(new ApiCallback() {
            // Reads each value from the response's data object with 0 as the fallback for a
            // missing key. An unsuccessful response leaves every cached value and view unchanged.
            public void handleResponse(ImResponse response, RequestInfo requestInfo) throws Exception {
                if(response.isSuccess()) {
                    balance = JSONUtils.getDouble(response.dataObject, "balance", 0);
                    finishedOrderCount = JSONUtils.getInt(response.dataObject, "finishedOrderCount", 0);
                    finishedOrderTotalPrice = JSONUtils.getDouble(response.dataObject, "finishedOrderTotalPrice", 0);

                    noPayOrderCount = JSONUtils.getInt(response.dataObject, "noPayOrderListCount", 0);
                    payWaitDeliveryCount = JSONUtils.getInt(response.dataObject, "payWaitDeliveryOrderListCount", 0);
                    waitReceiptCount = JSONUtils.getInt(response.dataObject, "waitGoodsReceiptOrderListCount", 0);
                    refundCount = JSONUtils.getInt(response.dataObject, "applicationRefundOrderListCount", 0);

                    // Fields are written inside the callback, but the TextViews are only touched
                    // in the Runnable posted to mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            walletMoneyText.setText(ListEmptyHelper.formatPrice(balance));
                            successOrderText.setText(String.valueOf(finishedOrderCount));
                            sellMoneyText.setText(ListEmptyHelper.formatPrice(finishedOrderTotalPrice));
                            refreshCounts();
                        }
                    });

                }
            }

            @Override
            public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
                handleResponse((ImResponse) result, requestInfo);
            }
        });
    }

    /**
     * Each inherited badge shows its count and is visible only when the count is above 0. For
     * example, refundCount 3 shows "3", while refundCount 0 hides the refund badge. Only cached
     * fields are used, with no network request.
     */
    public void refreshCounts() {

        waitPayPointer.setText(String.valueOf(noPayOrderCount));
        waitPayPointer.setVisibility(noPayOrderCount > 0? View.VISIBLE : View.GONE);
        waitSendPointer.setText(String.valueOf(payWaitDeliveryCount));
        waitSendPointer.setVisibility(payWaitDeliveryCount > 0? View.VISIBLE : View.GONE);
        waitReceivePointer.setText(String.valueOf(waitReceiptCount));
        waitReceivePointer.setVisibility(waitReceiptCount > 0? View.VISIBLE : View.GONE);
        waitReturnPointer.setText(String.valueOf(refundCount));
        waitReturnPointer.setVisibility(refundCount > 0? View.VISIBLE : View.GONE);



    }

	private final View.OnClickListener messageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Intent toListIntent = new Intent(SaleCenterActivity.this, ChatListActivity.class);
			startActivity(toListIntent);
		}
	};

    /**
     * loadSaleData returns before its response arrives, so its view updates can land after
     * showPasswordDialog and the navigation bar setup have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSaleData();
        showPasswordDialog();
        getNavigationBarHelper().titleText.setText(R.string.text_sale_center);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightButton(R.drawable.nav_control_message_centre, messageClickListener);
    }

    /**
     * Delivered by the event bus on the main thread for login state changes, and only the message
     * badge is redrawn.
     */
    public void onEventMainThread(LoginStateEvent event) {
		if (event != null) {
			refreshMessageBadge();
		}
	}

    /**
     * An order change can shift any of the counts or totals, so the whole seller info is fetched
     * again.
     */
    public void onEventMainThread(OrderChangedEvent event) {
        if (event != null) {
            loadSaleData();
        }
    }

    /**
     * Redraws the badges from the cached counts without refetching, and topView is forced visible
     * on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshMessageBadge();
        topView.setVisibility(View.VISIBLE);
        refreshCounts();
    }
}
