/*
 * Lets the user withdraw part of the wallet balance to a chosen bank card. On every resume
 * BalanceRequestCallback fetches the balance, stores it in balance and posts itself to the main
 * thread to show it. Tapping the card field opens MyBankActivity for a result that fills
 * selectedBankCard, and typing an amount recomputes the fee preview and may disable the submit
 * button. Tapping submit checks the card, the amount and the balance before starting WithdrawTask,
 * so the balance check compares against 0 until the first successful response has arrived.
 */
package main.com.jiutong.order_lib.activity.exportcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.AppConfig;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import main.com.jiutong.order_lib.activity.bank.MyBankActivity;
import main.com.jiutong.order_lib.adapter.bean.BankCardModel;
import main.com.jiutong.order_lib.task.WithdrawTask;
import main.com.jiutong.order_lib.util.ListEmptyHelper;

/**
 * 我的钱包->提现
 * 
 */
public class ExportCashActivity extends AbstractBaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Set in BalanceRequestCallback.handleResponse and read by onClick and onTextChanged; stays 0
     * until a response with code 0 arrives.
     */
    private double balance;
    private EditText bankCardEditText;
    private EditText cashEditText;

    /**
     * Card returned by MyBankActivity; while it is null, onClick refuses to submit and asks for a
     * card.
     */
    private BankCardModel selectedBankCard;
    private TextView tipsTextView;
    private TextView balanceTextView;
    private Button exportButton;

    private void initViews() {
        getNavigationBarHelper().titleView.setText(R.string.export_cash);
        getNavigationBarHelper().showBackButton();
        if(getNavigationBarHelper().rightButton != null) {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
        bankCardEditText = (EditText) findViewById(R.id.to_bank_card_et);
        cashEditText = (EditText) findViewById(R.id.export_cash_et);
        tipsTextView = (TextView) findViewById(R.id.export_cash_tips);
        balanceTextView = (TextView) findViewById(R.id.yue_tv);
        exportButton = (Button) findViewById(R.id.export_cash_btn);

        bankCardEditText.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        cashEditText.addTextChangedListener(this);

        // The fee tip is shown only when it has text and a positive fee rate is configured, the
        // same rate condition under which onTextChanged computes fees.
        tipsTextView.setText(AppConfig.withdrawFeeTip);
        tipsTextView.setVisibility(StringUtils.isNotEmpty(AppConfig.withdrawFeeTip) && AppConfig.withdrawFee > 0 ? View.VISIBLE : View.GONE);
        balanceTextView.setText("");
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onClick uses to open MyBankActivity; the field then shows the
        // bank title plus the last four card digits, e.g. Title(1234).
        if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
            selectedBankCard = (BankCardModel) data.getSerializableExtra("bank_card");
            bankCardEditText.setText(selectedBankCard.getBankTitle() + '(' + selectedBankCard.getCardNo().substring(selectedBankCard.getCardNo().length() - 4, selectedBankCard.getCardNo().length()) + ')');
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.to_bank_card_et) {
            Intent intent = new Intent(ExportCashActivity.this, MyBankActivity.class);
            // 传入type为1的时候表示选择银行
            intent.putExtra("types", 1);
            startActivityForResult(intent, 0);
        } else if(v.getId() == R.id.export_cash_btn) {
            // Text that fails to parse becomes 0 here; an empty field is caught by its own check
            // first, so only other unparsable text reaches the more-than-zero message.
            double cash;
            try {
                cash = Double.parseDouble(cashEditText.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                cash = 0;
            }
            if(selectedBankCard == null) {
                getActivityHelper().showToast(R.string.please_choose_bank_card);
            } else if(TextUtils.isEmpty(cashEditText.getText().toString())) {
                getActivityHelper().showToast(R.string.please_input_cash);
            } else if(cash == 0) {
                getActivityHelper().showToast(R.string.please_input_more_zero);
            } else if(cash > balance) {
                getActivityHelper().showToast(R.string.please_input_less_yue);
            } else {
                // The raw field text, not the parsed number, is passed on with the card ID.
                new WithdrawTask(this, cashEditText.getText().toString(), selectedBankCard.getBankCardID()).execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_export_cash);
        super.onCreate(arg0);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the balance is fetched again after returning from the card
        // picker as well as on first display.
        getActivityHelper().showLoadingDialog();
        getAppService().getBalance(new BalanceRequestCallback());
    }


    private class BalanceRequestCallback extends ApiCallback {
        public void handleResponse(ImResponse response, ServiceCallback.RequestInfo requestInfo) throws Exception {
            getActivityHelper().dismissLoadingDialog();
            // Code 0 means success; the balance is stored here and the display update is posted to
            // the main thread through run().
            if (response.code == 0) {
                balance = JSONUtils.getDouble(response.data, "balance", 0.0);
                mHandler.post(this);
            } else {
                getActivityHelper().showResponseError(response, R.string.text_load_failure);
            }
        }

        @Override
        public void onError(Exception ex) {
            getActivityHelper().dismissLoadingDialog();
            getActivityHelper().showException(ex);
        }

        @Override
        public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
            handleResponse((ImResponse) o, requestInfo);
        }

        /**
         * Writes the balance line only while the amount field is empty, so an arriving balance
         * does not overwrite the fee text that onTextChanged may be showing.
         */
        @Override
        public void run() {
            if (StringUtils.isEmpty(cashEditText.getText().toString())) {
                balanceTextView.setText(getString(R.string.yu_e) + " " + ListEmptyHelper.format(balance) + getString(R.string.yuan));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Fee preview, active only for a positive fee rate: fee = amount × rate, raised to at least 2.
     * With a rate of 0.01, an amount of 100 gives 1, raised to 2; 500 gives 5. If amount plus fee
     * exceeds balance the line turns orange and submit is disabled; a zero or unparsable amount
     * shows the balance line again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (AppConfig.withdrawFee > 0){
            double inputValue = NumberUtils.getDouble(s, 0);
            if (inputValue > 0){
                double withdrawFee = inputValue * AppConfig.withdrawFee;
                if (withdrawFee < 2d){
                    withdrawFee = 2;
                }
                // Any ".00" in the formatted fee is removed, so text such as 2.00 displays as 2.
                balanceTextView.setText("手续费 ￥" + ListEmptyHelper.format(withdrawFee).replace(".00", "").trim() + getString(R.string.yuan));
                balanceTextView.setTextColor(getResources().getColor(R.color.gray));
                if (inputValue + withdrawFee > balance){
                    balanceTextView.setText("余额不足，需支付手续费 ￥" + ListEmptyHelper.format(withdrawFee).replace(".00", "").trim() + getString(R.string.yuan));
                    balanceTextView.setTextColor(getResources().getColor(R.color.orange));
                    exportButton.setEnabled(false);
                }else{
                    exportButton.setEnabled(true);
                }
            }else{
                balanceTextView.setText(getString(R.string.yu_e) + " " + ListEmptyHelper.format(balance) + getString(R.string.yuan));
                balanceTextView.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
