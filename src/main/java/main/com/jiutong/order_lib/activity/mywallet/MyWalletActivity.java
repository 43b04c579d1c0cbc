/*
 * Shows the wallet screen: the current balance above a paged list of transaction records, with
 * entry points to withdrawal, bank cards, password change and, when enabled, pay settings. One
 * callback class serves both requests, told apart by requestType: 0 fetches the balance on every
 * resume, 1 fetches a page of records whenever the list base class calls loadData. Results are
 * gathered on the callback and applied on the main thread through mHandler, by
 * updateBalanceRunnable for the balance and by the callback's own run() for records.
 */
package main.com.jiutong.order_lib.activity.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.event.CloseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.mywallet.PaySettingsActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import main.com.jiutong.order_lib.activity.bank.MyBankActivity;
import main.com.jiutong.order_lib.activity.exportcash.ExportCashActivity;
import main.com.jiutong.order_lib.adapter.DealRecordAdapter;
import main.com.jiutong.order_lib.adapter.bean.DealRecordAdapterBean;
import main.com.jiutong.order_lib.util.ListEmptyHelper;

/**
 * 我的钱包
 */
public class MyWalletActivity extends AbstractListActivity implements View.OnClickListener {

    private DealRecordAdapter dealRecordAdapter;
    private LinearLayout withdrawLayout;
    private LinearLayout myCardLayout;
    private TextView balanceTextView;
    /**
     * Set by loadData and read later in WalletRequestCallback.run, so whether the adapter is
     * cleared depends on the value at the moment the results are applied.
     */
    private boolean isRefresh;
    /**
     * Formatted balance written by the type-0 callback and shown by updateBalanceRunnable; null
     * until the first successful response.
     */
    private String balanceText;
    @ViewInject(R.id.balance_layout)
    private View balanceLayout;

    class WalletRequestCallback extends ApiCallback {
        /**
         * One page of records, collected on the callback and handed to the adapter in run();
         * emptied in onStart.
         */
        private final ArrayList<DealRecordAdapterBean> dealRecords = new ArrayList<DealRecordAdapterBean>();
        private int requestType;

        public WalletRequestCallback(int requestType) {
            this.requestType = requestType;
        }

        public void handleResponse(ImResponse response, ServiceCallback.RequestInfo requestInfo) {
            switch (requestType) {
            case 0:
                // On failure balanceText is left as it was, but the runnable is still posted, so
                // the previous text is shown again.
                if (response.isSuccess()) {
                    double balance = JSONUtils.getDouble(response.data, "balance", 0);
                    balanceText = ListEmptyHelper.format(balance) + getString(R.string.yuan);
                }
                mHandler.post(updateBalanceRunnable);
                getActivityHelper().dismissLoadingDialog();
                break;
            case 1:
                if (response.isSuccess()) {
                    // Converted records pass through insertTitleDate before being collected; a
                    // failed load still posts run(), which then reports an empty page.
                    final ArrayList<DealRecordAdapterBean> temp = DealRecordAdapterBean.convertData(MyWalletActivity.this, response.dataArray, 1);
                    dealRecords.addAll(DealRecordAdapterBean.insertTitleDate(temp));
                } else {
                    getActivityHelper().showResponseError(response, R.string.text_load_failure);
                }
                mHandler.post(this);
                break;
            }
        }

        @Override
        public void onError(Exception ex) {
            getActivityHelper().dismissLoadingDialog();
            // Record-load failures are reported to the list base class through
            // notifyLaunchDataFail; balance failures are shown as an exception.
            if(requestType == 1){
                notifyLaunchDataFail(ex);
            }else{
                getActivityHelper().showException(ex);
            }
            super.onError(ex);
        }

        @Override
        public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
            handleResponse((ImResponse) o, requestInfo);
        }

        @Override
        public void onStart() {
            dealRecords.clear();
            super.onStart();
        }

        @Override
        public void run() {
            // A refresh replaces the adapter contents; otherwise the page is appended, giving
            // incremental paging, and the emptiness flag tells the base class whether this page
            // had records.
            if (isRefresh) {
                dealRecordAdapter.clearItems();
            }
            dealRecordAdapter.addItems(dealRecords);
            dealRecordAdapter.notifyDataSetChanged();
            notifyLaunchDataCompleted(isRefresh, dealRecords.isEmpty());
        }
    }

    private void loadBalance() {
        getActivityHelper().showLoadingDialog();
        getAppService().getBalance(new WalletRequestCallback(0));
    }

    private void initViews() {
        int resourceId = R.drawable.wallet_setting_selector;

        if(ServiceManager.isDdcar()) {
            resourceId = R.drawable.wallet_setting_ddcar_selector;
        } else if(ServiceManager.isCustomWallet()) {
            // 保持默认图标
        }

        getNavigationBarHelper().titleView.setText(R.string.my_wallet);
        getNavigationBarHelper().showBackButton();
        // The image button opens PasswordActivity in edit mode to change the payment password.
        getNavigationBarHelper().setRightImageButton(resourceId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, PasswordActivity.class);
                intent.putExtra("is_edit", true);
                startActivity(intent);
            }
        });
        if (ServiceManager.isPaySettingsEnabled()){
            getNavigationBarHelper().setRightTextButton(getString(R.string.text_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyWalletActivity.this, PaySettingsActivity.class);
                    startActivity(intent);
                }
            });
        }
        dealRecordAdapter = new DealRecordAdapter(this, getListView());
        setListAdapter(dealRecordAdapter);
        balanceTextView = (TextView) findViewById(R.id.yu_e_tv);
        if (ServiceManager.isPaySettingsEnabled()){
            balanceTextView.setTextColor(getResources().getColor(R.color.order_lib_price_color));
        }
        withdrawLayout = (LinearLayout) findViewById(R.id.tx_ll);
        myCardLayout = (LinearLayout) findViewById(R.id.my_card_ll);

        withdrawLayout.setOnClickListener(this);
        myCardLayout.setOnClickListener(this);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // No empty view is used when the record list is empty.
        return false;
    }

    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;
        prepareForLaunchData(this.isRefresh);
        // Asks for 20 records per page; the page number comes from the base class according to
        // whether this is a refresh.
        getAppService().getDealRecords(this.getPage(this.isRefresh), 20, new WalletRequestCallback(1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tx_ll) {
            startActivity(new Intent(MyWalletActivity.this, ExportCashActivity.class));
        } else if (v.getId() == R.id.my_card_ll) {
            startActivity(new Intent(MyWalletActivity.this, MyBankActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_wallet);
        super.onCreate(savedInstanceState);
        initViews();
        if (ServiceManager.isPaySettingsEnabled()){
            balanceLayout.setBackgroundResource(R.color.rmt_theme_color);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded on every resume, e.g. after the withdrawal screen closes, while
        // records reload only through loadData.
        loadBalance();
    }

    private Runnable updateBalanceRunnable = new Runnable() {
        @Override
        public void run() {
            balanceTextView.setText(balanceText);
        }
    };

    public void onEventMainThread(CloseEvent event) {
        // Only a CloseEvent of type 9 refreshes the list; null and other types are ignored.
        if (event != null && event.type == 9) {
            postRefresh();
        }
    }
}
