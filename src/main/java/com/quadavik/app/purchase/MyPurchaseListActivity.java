/*
 * Lists the current user's purchases by refreshing user info from the server and then parsing the
 * user's purchaseList JSON string. Row texts and purchase ids are built in two parallel lists
 * inside the callback, then handed to mHandler, where the adapter and the tap handler are set. A
 * tap opens MyPurchaseDetailActivity with the id at that position.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** My purchases (tab of TabView4Activity): product name and quantity of each, from the user's data on the server; a row opens its detail. */
public class MyPurchaseListActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_list);
        super.onCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.list);
        // The empty view shows while the adapter has no rows, including before the refresh
        // completes.
        list.setEmptyView(findViewById(R.id.empty));
        // The list is built in onComplete from whatever user data is current at that point.
        getAppService().refreshUserInfo(new ApiCallback<JSONObject>() {
            @Override
            public void onComplete() {
                // rows and ids grow together, so index i of each is the same purchase, which the
                // tap handler relies on.
                final List<String> rows = new ArrayList<String>();
                final List<Integer> ids = new ArrayList<Integer>();
                try {
                    // If parsing fails part way, the rows read so far are still shown and the
                    // exception goes to handleException.
                    JSONArray purchases = new JSONArray(getCurrentUser().purchaseList);
                    for (int i = 0; i < purchases.length(); i++) {
                        JSONObject p = purchases.getJSONObject(i);
                        // For example, name "Steel", count "5" and unit "t" give "Steel  5t".
                        rows.add(p.optString("productName") + "  " + p.optString("purchaseCount") + p.optString("unit"));
                        ids.add(p.optInt("id"));
                    }
                } catch (Exception e) {
                    getActivityHelper().handleException(e);
                }
                // The adapter and listener are set inside a Runnable posted to mHandler rather
                // than directly in the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new ArrayAdapter<String>(MyPurchaseListActivity.this, android.R.layout.simple_list_item_1, rows));
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                startActivity(new Intent(MyPurchaseListActivity.this, MyPurchaseDetailActivity.class)
                                        .putExtra("extra_purchaseId", ids.get(position)));
                            }
                        });
                    }
                });
            }
        });
    }
}
