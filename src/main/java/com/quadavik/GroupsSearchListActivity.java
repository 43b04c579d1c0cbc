/*
 * Searches topic groups for the keyword extra, one page per load. Each page's "groups" array goes
 * to JsonRowAdapter, which shows each group's name and intro. The row count show() returns tells
 * the base list whether that page came back empty.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** Topic groups whose name or number matches "extra_keyword" (name and introduction per row). */
public class GroupsSearchListActivity extends AbstractListActivity {

    private JsonRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(getIntent().getStringExtra("extra_keyword"));
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the right area but keeps its space in the bar.
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
        setListAdapter(adapter = new JsonRowAdapter(this, "name", "intro"));
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().searchGroups(getIntent().getStringExtra("extra_keyword"), getPage(refresh), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                // A missing "Result" falls back to an empty object, and a missing "groups" array
                // gives null, which show() counts as 0. show() returns before the rows are added
                // on the UI thread.
                notifyLaunchDataCompleted(refresh, adapter.show(refresh,
                        JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT).optJSONArray("groups")) == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }
}
