package com.quadavik.app.product;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** My products for sale (tab of TabView4Activity): their names, from the server. */
public class MyWantSaleActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_list);
        super.onCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        getAppService().getUserProducts(getCurrentUser().uid, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                JSONArray products = result.optJSONObject("Result").optJSONArray("productList");
                final List<String> rows = new ArrayList<String>();
                for (int i = 0; products != null && i < products.length(); i++) {
                    rows.add(products.optJSONObject(i).optString("name"));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new ArrayAdapter<String>(MyWantSaleActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }
        });
    }
}
