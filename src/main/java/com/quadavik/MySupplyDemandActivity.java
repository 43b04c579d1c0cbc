/*
 * Lists four rows: supply, supply keywords, demand and demand keywords, each a label from a string
 * array followed by the current user's value. The rows are built only after refreshUserInfo
 * completes, so the list shows its empty view until then. Tapping row 1 or 3 opens
 * EditorkeywordsActivity with the matching info type and the user's current keywords.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.entity.SDRMethod;

import org.json.JSONObject;

/** My supply and demand (tab of TabView4Activity): what I supply and need and their keywords, as the server has them; a keywords row opens its editor. */
public class MySupplyDemandActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_list);
        super.onCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 1 and 3 are the keyword rows of the rows array below. Rows 0 and 2 do
                // nothing when tapped.
                if (position == 1 || position == 3) {
                    User u = getCurrentUser();
                    // The keywords are read from the current user at tap time, so they reflect the
                    // latest refresh.
                    startActivity(new Intent(MySupplyDemandActivity.this, EditorkeywordsActivity.class)
                            .putExtra("extra_infoType", (position == 1 ? SDRMethod.SUPPLY_KEYDOWN : SDRMethod.DEMAND_KEYDOWN).name())
                            .putExtra("extra_keywords", position == 1 ? u.supply_keywords : u.demand_keywords));
                }
            }
        });
        // The rows are built in onComplete, from the current user as it stands when the request
        // ends.
        getAppService().refreshUserInfo(new ApiCallback<JSONObject>() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        User u = getCurrentUser();
                        String[] labels = getResources().getStringArray(R.array.my_supply_demand_labels);
                        // Label i pairs with row i, so the string array needs at least four
                        // entries. For example, labels[1] + supply_keywords becomes row 1, the row
                        // that opens the supply keyword editor.
                        String[] rows = {labels[0] + u.supply, labels[1] + u.supply_keywords, labels[2] + u.demand, labels[3] + u.demand_keywords};
                        list.setAdapter(new ArrayAdapter<String>(MySupplyDemandActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        });
    }
}
