/*
 * Lists the signed-in user's bids one page at a time and opens a bid's detail on tap. loadData
 * asks the server for a page. Its callback collects the rows, then posts itself to mHandler so
 * that bids and the adapter change only on the handler's thread, where the adapter reads them. The
 * layout depends on getParent(): opened alone, the screen gets a plain list and a titled
 * navigation bar with a back button; inside a tab host, it gets a pull-to-refresh list.
 */
package com.quadavik.app.takebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapter.ImListAdapter;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My bids on purchases (server call "getMyBids", Result.bidList, newest first): the purchase and my price per row; a
 * row opens the bid in CheckBusinessActivity. A tab of TabView4Activity, or opened alone with its own navigation bar.
 */
public class MyTakeBusinessListActivity extends AbstractListActivity {

    /**
     * Backing rows of the adapter; only the callback's run() adds or clears them.
     */
    private final List<JSONObject> bids = new ArrayList<JSONObject>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bids.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return bids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final JSONObject bid = getItem(position);
            // A row shows the purchase name and the bid price formatted with its unit; a missing
            // bidPrice shows as 0.
            view = ImListAdapter.row(getLayoutInflater(), view, parent, bid.optString("purchaseName"),
                    NumberUtils.toCommonPriceStyle(bid.optDouble("bidPrice", 0), bid.optString("unit")).toString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind, so a recycled row view opens the
                    // bid it now shows; a missing id sends 0.
                    startActivity(new Intent(getMainActivity(), CheckBusinessActivity.class).putExtra("extra_bid_id", bid.optInt("id")));
                }
            });
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getParent() == null ? R.layout.listview : R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);
        if (getParent() == null) {
            getNavigationBarHelper().titleView.setText(R.string.text_my_purchasing_item_info20);
            getNavigationBarHelper().showBackButton();
        }
        setListAdapter(adapter);
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().call("getMyBids", false, null, new ApiCallback<JSONObject>() {
            // Rows of this one reply: filled in onFinish, then merged into bids in run, so the
            // shared list is touched only on the handler's thread.
            final List<JSONObject> page = new ArrayList<JSONObject>();

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                JSONArray list = json.optJSONObject("Result").optJSONArray("bidList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    page.add(list.optJSONObject(i));
                }
                // The callback is also the Runnable, so posting this hands the collected page to
                // run().
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void run() {
                if (refresh) {
                    // A refresh empties the list only once the new page is in, so the old rows
                    // stay visible while the request runs.
                    bids.clear();
                }
                bids.addAll(page);
                adapter.notifyDataSetChanged();
                // A page under 20 rows counts as the last: 20 rows lets the next page load, 7 ends
                // paging.
                notifyLaunchDataCompleted(true, page.size() < 20);
            }
        }, "page", getPage(refresh));
    }
}
