package com.quadavik;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

/** My supply and demand (tab of TabView4Activity): what I supply and need and their keywords, as the server has them. */
public class MySupplyDemandActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_list);
        super.onCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        getAppService().refreshUserInfo(new ApiCallback<JSONObject>() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        User u = getCurrentUser();
                        String[] labels = getResources().getStringArray(R.array.my_supply_demand_labels);
                        String[] rows = {labels[0] + u.supply, labels[1] + u.supply_keywords, labels[2] + u.demand, labels[3] + u.demand_keywords};
                        list.setAdapter(new ArrayAdapter<String>(MySupplyDemandActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        });
    }
}
