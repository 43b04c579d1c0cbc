/*
 * Shows the members of a group activity as plain text rows of name and company. The activity id
 * comes from the "extra_longActivityId" extra. onCreate requests the members straight away, builds
 * the row strings in the callback and sets a new ArrayAdapter in a Runnable posted to mHandler.
 */
package com.quadavik.app.msg;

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

/** The members of an IM-group activity ("extra_longActivityId"): name and company of each. */
public class ImGroupActivityUserMemberListActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.list_with_empty);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(R.string.text_activity_members);
        getNavigationBarHelper().showBackButton();
        final ListView list = (ListView) findViewById(R.id.list);
        // AdapterView shows the empty view while the adapter is null or empty, so the "no members"
        // text stays visible until rows arrive, and after an error.
        list.setEmptyView(findViewById(R.id.empty));
        ((android.widget.TextView) findViewById(R.id.empty)).setText(R.string.text_no_activity_members);
        // A missing extra sends activity id 0.
        getAppService().getGroupActivityMembers(getIntent().getLongExtra("extra_longActivityId", 0), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                JSONArray members = result.optJSONObject("Result").optJSONArray("members");
                final List<String> rows = new ArrayList<String>();
                for (int i = 0; members != null && i < members.length(); i++) {
                    // Name and company are joined by two spaces, and a missing field reads as an
                    // empty string through optString.
                    rows.add(members.optJSONObject(i).optString("chineseName") + "  " + members.optJSONObject(i).optString("company"));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh ArrayAdapter over the finished rows replaces whatever the list
                        // had.
                        list.setAdapter(new ArrayAdapter<String>(ImGroupActivityUserMemberListActivity.this,
                                android.R.layout.simple_list_item_1, rows));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // On failure no adapter is set, so the empty view stays on screen.
                getActivityHelper().handleException(e);
            }
        });
    }
}
