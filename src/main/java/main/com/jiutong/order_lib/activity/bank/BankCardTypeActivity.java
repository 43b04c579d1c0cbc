/*
 * Shows the bank card types fetched from the app service in a list. When one is tapped, it returns
 * that type to the caller as the "bank_card" extra with RESULT_OK and closes. The adapter shares
 * the bankCards list, so the callback fills that list and then posts a refresh.
 */
package main.com.jiutong.order_lib.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.quadavik.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bank.BankCardTypeAdapter;
import main.com.jiutong.order_lib.adapter.bean.BankCardModel;

public class BankCardTypeActivity extends AbstractBaseActivity {

    private ListView bankCardList;
    private List<BankCardModel> bankCards = new ArrayList<BankCardModel>();
    private BankCardTypeAdapter adapter;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_bank_card_type);

        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        getNavigationBarHelper().titleView.setText(R.string.choose_bank_card_title);
        getNavigationBarHelper().showBackButton();
        if (getNavigationBarHelper().rightButton != null) {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }

        bankCardList = (ListView) findViewById(R.id.bank_card_type_lv);
        // The adapter holds the same bankCards list, so adding to the list and calling
        // notifyDataSetChanged is enough to update the rows.
        adapter = new BankCardTypeAdapter(this, bankCards, itemClickListener);
        bankCardList.setAdapter(adapter);


        // The request starts once per onCreate, and both its success path and onError dismiss the
        // loading dialog.
        getAppService().getBankCardTypes(new BankCardListCallback());
        getActivityHelper().showLoadingDialog();
    }

    private class BankCardListCallback extends ApiCallback {

        public void handleResult(ImResponse rb, ServiceCallback.RequestInfo paramRequestInfo) throws Exception {
            super.onFinish(rb, paramRequestInfo);
            // The string form of rb.data is parsed by Gson into a list of models; a null result
            // leaves the list unchanged. Results are appended, not replacing earlier entries.
            List<BankCardModel> bankCardTmp = new Gson().fromJson(rb.data.toString(),
                    new TypeToken<List<BankCardModel>>() {
                    }.getType());
            if (bankCardTmp != null) {
                bankCards.addAll(bankCardTmp);
            }
            // The adapter update is posted through mHandler, not called directly from the
            // callback.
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
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row view carries its model as a tag under the R.id.logo_iv key, and that model
            // becomes the result.
            BankCardModel selectedCard = (BankCardModel) v.getTag(R.id.logo_iv);
            Intent intent = new Intent();
            intent.putExtra("bank_card", selectedCard);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

}
