/*
 * Lists the user's bound bank cards and reloads them from the service on every onResume, so a card
 * added in AddBankCardActivity appears on return. The "types" extra chooses the row tap action: 1
 * returns the tapped card to the caller, 0 offers an unbind dialog, and any other value sets no
 * tap listener. MyBankCardCallback serves both the load request (type 0) and the unbind request
 * (type 1). Every response posts refreshRunnable, which updates the list and its empty view. When
 * no identity number is stored yet, refreshRunnable also stores the name, phone and ID number of
 * the first card.
 */
package main.com.jiutong.order_lib.activity.bank;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadavik.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ListItemsDialog;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bank.BankCardAdapter;
import main.com.jiutong.order_lib.adapter.bean.BankCardModel;
import main.com.jiutong.order_lib.util.ListEmptyHelper;
import main.com.jiutong.order_lib.util.UserIdentityStore;

public class MyBankActivity extends AbstractBaseActivity implements OnClickListener {

    private ListView bankCardList;
    private List<BankCardModel> bankCards = new ArrayList<BankCardModel>();
    private LinearLayout addCardLayout;
    private BankCardAdapter adapter;
    private BankCardModel selectedBankCard;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_bank);

        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        getNavigationBarHelper().titleView.setText(R.string.my_bank_card);
        getNavigationBarHelper().showBackButton();
        if (getNavigationBarHelper().rightButton != null) {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }

        addCardLayout = (LinearLayout) findViewById(R.id.add_card_ll);
        addCardLayout.setOnClickListener(this);
        bankCardList = (ListView) findViewById(R.id.bank_card_lv);
        adapter = new BankCardAdapter(this, bankCards);
        int type = getIntent().getIntExtra("types", 0);
        if (type == 1) {
            adapter.setOnItemClickListener(selectListener);
        } else if (type == 0) {
            adapter.setOnItemClickListener(unbindListener);
        }
        bankCardList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs on each resume, including the return from AddBankCardActivity.
        getAppService().getMyBankCards(new MyBankCardCallback(0));
        getActivityHelper().showLoadingDialog();
    }

    private class MyBankCardCallback extends ApiCallback {

        /**
         * Type 0 replaces the list with the loaded cards, and type 1 removes selectedBankCard
         * after a successful unbind.
         */
        private int requestType;

        public MyBankCardCallback(int requestType) {
            this.requestType = requestType;
        }

        public void handleResult(ImResponse rb, ServiceCallback.RequestInfo paramRequestInfo) throws Exception {
            super.onFinish(rb, paramRequestInfo);
            if (requestType == 0) {
                if (rb.code != 0) {
                    getActivityHelper().showToast(rb.message);
                } else {
                    List<BankCardModel> bankCardsTmp = new Gson().fromJson(rb.data.toString(),
                            new TypeToken<List<BankCardModel>>() {
                            }.getType());
                    if (bankCardsTmp != null) {
                        // The list is cleared before refilling so repeated resumes do not
                        // duplicate cards; it is the same list object the adapter holds.
                        bankCards.clear();
                        bankCards.addAll(bankCardsTmp);
                    }
                }
            } else if (requestType == 1){
                if (rb.code != 0) {
                    getActivityHelper().showToast(rb.message);
                } else {
                    // The card removed is the instance taken from the tapped row, which the
                    // adapter's list contains.
                    bankCards.remove(selectedBankCard);
                }
            }

            // The refresh is posted even when the code is non-zero, so the empty view and the
            // identity check still run.
            mHandler.post(refreshRunnable);
            getActivityHelper().dismissLoadingDialog();
        }

        @Override
        public void onError(Exception paramException) {
            super.onError(paramException);
            getActivityHelper().dismissLoadingDialog();
        }

        @Override
        public void onFinish(Object result, ServiceCallback.RequestInfo paramRequestInfo) throws Exception {
            handleResult((ImResponse) result, paramRequestInfo);
        }
    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            // 空视图帮助
            ListEmptyHelper.updateEmptyView(MyBankActivity.this, bankCardList);
            // The first card's identity is stored only when no identity number is stored, which
            // lets AddBankCardActivity prefill and lock those fields next time.
            if (bankCards.size() > 0
                    && TextUtils.isEmpty(UserIdentityStore.getInstance(MyBankActivity.this).getIdentityNumber())) {
                UserIdentityStore.getInstance(MyBankActivity.this).save(
                        bankCards.get(0).getName(), bankCards.get(0).getMobile(), bankCards.get(0).getIdentityNumber());
            }
        }
    };

    private OnClickListener selectListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BankCardModel selectedCard = (BankCardModel) v.getTag(R.id.logo_iv);
            Intent intent = new Intent();
            intent.putExtra("bank_card", selectedCard);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private OnClickListener unbindListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectedBankCard = (BankCardModel) v.getTag(R.id.logo_iv);
            showUnbindDialog();
        }

        // The dialog is hosted by the topmost of up to two levels of parent activity, or by this
        // activity when it has no parent.
        void showUnbindDialog() {
            Activity activity = MyBankActivity.this;
            if (getParent() != null) {
                activity = getParent();
            }

            if (activity.getParent() != null) {
                activity = activity.getParent();
            }
            new ListItemsDialog(activity).setItems(new String[]{getString(R.string.unbind)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The dialog has the single unbind item, which is index 0.
                            switch (which) {
                                case 0:
                                    // 解绑
                                    if (selectedBankCard != null) {
                                        getActivityHelper().showLoadingDialog();
                                        // The card id is sent as a string, and the type 1 callback
                                        // removes the card from the list on success.
                                        getAppService().unbindBankCard(selectedBankCard.getBankCardID() + "", new MyBankCardCallback(1));
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }).show();

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card_ll:
                Intent intent = new Intent(this, AddBankCardActivity.class);
                // The activity is started without asking for a result; the new card shows up
                // through the reload in onResume.
                startActivity(intent);
                break;
        }
    }

}
