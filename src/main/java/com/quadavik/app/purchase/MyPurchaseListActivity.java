package com.quadavik.app.purchase;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** My purchases (tab of TabView4Activity): product name and quantity of each, from the user's data on the server. */
public class MyPurchaseListActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_list);
        super.onCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        getAppService().refreshUserInfo(new ApiCallback<JSONObject>() {
            @Override
            public void onComplete() {
                final List<String> rows = new ArrayList<String>();
                try {
                    JSONArray purchases = new JSONArray(getCurrentUser().purchaseList);
                    for (int i = 0; i < purchases.length(); i++) {
                        JSONObject p = purchases.getJSONObject(i);
                        rows.add(p.optString("productName") + "  " + p.optString("purchaseCount") + p.optString("unit"));
                    }
                } catch (Exception e) {
                    getActivityHelper().handleException(e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new ArrayAdapter<String>(MyPurchaseListActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        });
    }
}
