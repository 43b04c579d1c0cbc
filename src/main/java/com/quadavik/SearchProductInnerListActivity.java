/*
 * Shows products matching the keyword, one page at a time, through a JsonRowAdapter that displays
 * each item's name and price fields. loadData calls searchProducts with only the keyword and page
 * set and passes the product array straight to the adapter.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractSDRAndProductParentActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/** Products tab of the compound search: products whose name holds the keyword (name and price per row). */
public class SearchProductInnerListActivity extends AbstractSDRAndProductParentActivity {

    private JsonRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_inner_list);
        super.onCreate(savedInstanceState);
        setListAdapter(adapter = new JsonRowAdapter(this, "name", "price"));
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        // The page size is fixed at 20. The other filters are empty strings or 0.
        getAppService().searchProducts("", "", keyword, 0, 0, 0, 0, getPage(refresh), 20, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                // adapter.show gets the refresh flag with the array and returns a count, and a
                // count of zero is reported as an empty page. A missing Result gives an empty
                // object, so the array is then null.
                notifyLaunchDataCompleted(refresh, adapter.show(refresh,
                        JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT).optJSONArray("productsArray")) == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }

    /**
     * Left empty because this tab puts no controls on the group's bar.
     */
    public void postNavControlsInvalidate() {
    }
}
