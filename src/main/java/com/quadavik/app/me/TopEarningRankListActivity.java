/*
 * Shows a single page of users ranked by the bonus they earned, parsed from the server's
 * Result.ranks array. onCreate sets up the navigation bar and the rank adapter. loadData asks the
 * app service for the ranking and turns each entry into an adapter bean. It then swaps the
 * adapter's contents inside a Runnable posted to mHandler.
 */
package com.quadavik.app.me;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapter.TopEarningRankAdapter;
import com.bellatro.client.android.adapterbean.TopEarningRankAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 收益排行: users ranked by the bonuses they earned from the products they spread, one page. */
public class TopEarningRankListActivity extends AbstractListActivity {

    private TopEarningRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already finds the
        // list layout in place.
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_top_earning_rank);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
        setListAdapter(adapter = new TopEarningRankAdapter(this, getListView()));
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().getTopEarningRank(new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                // A response without Result falls back to an empty object, so ranks is null and
                // the list ends up empty.
                JSONArray ranks = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT).optJSONArray("ranks");
                final List<TopEarningRankAdapterBean> beans = new ArrayList<TopEarningRankAdapterBean>();
                for (int i = 0; ranks != null && i < ranks.length(); i++) {
                    JSONObject r = ranks.optJSONObject(i);
                    TopEarningRankAdapterBean b = new TopEarningRankAdapterBean();
                    // Ranks are 1-based and follow the server's order: the third entry gets rank
                    // 3.
                    b.mRank = i + 1;
                    b.mUserUid = r.optLong("uid");
                    b.mUserAvatar = r.optString("avatar");
                    b.mUserName = r.optString("chineseName");
                    b.mUserSubject = r.optString("company");
                    // The bonus is formatted by NumberUtils and prefixed with the yen sign U+00A5.
                    b.mShowUserRevenue = "\u00a5" + NumberUtils.toThousandStringWithEndZero(r.optDouble("bonus"));
                    beans.add(b);
                }
                // The adapter is cleared and refilled only inside the posted Runnable, never
                // directly in the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearItems();
                        adapter.addItems(beans);
                        adapter.notifyDataSetChanged();
                    }
                });
                // Both flags are fixed at true, whatever refresh was, because the whole ranking
                // arrives in one request.
                notifyLaunchDataCompleted(true, true);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }
}
