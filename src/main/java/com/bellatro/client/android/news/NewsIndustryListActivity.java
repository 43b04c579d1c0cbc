/*
 * Shows the news industries from the server's industry tree and returns the tapped one's id to the
 * caller. The request callback fills industries, builds the matching name list, then sets the
 * adapter through runOnUiThread. The click listener is attached up front and reads the same
 * industries list by position, so a row's position always matches its industry.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.news.widget.IndustryListAdapter.IndustryAdapterBean;
import com.bellatro.client.android.service.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Picks a news industry; returns RESULT_OK with "extra_industryId". */
public class NewsIndustryListActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news_list);
        super.onCreate(savedInstanceState);
        mLabelTitle.setText(R.string.text_industry_list);
        getNavigationBarHelper().showBackButton();
        final ListView list = (ListView) findViewById(R.id.list);
        final List<IndustryAdapterBean> industries = new ArrayList<IndustryAdapterBean>();
        // The request is sent each time the screen opens. The service also keeps the reply for
        // later lookups by id.
        getNewsAppService().doGetIndustryTree(new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                final List<String> names = new ArrayList<String>();
                // getJSONObject and getJSONArray throw when "Result" or "industryTree" is missing,
                // ending onFinish before any row is added.
                for (IndustryAdapterBean b : IndustryAdapterBean.convert(json.getJSONObject("Result").getJSONArray("industryTree"))) {
                    // Entries with an id of 0 or less are left out of both lists, which keeps
                    // names and industries at the same positions.
                    if (b.mId > 0) {
                        industries.add(b);
                        names.add(b.mName);
                    }
                }
                // The adapter is set through runOnUiThread because the ListView must be touched on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new ArrayAdapter<String>(NewsIndustryListActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                showServiceError(e);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns RESULT_OK with the int extra "extra_industryId". A back press leaves the
                // result unset, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("extra_industryId", industries.get(position).mId));
                finish();
            }
        });
    }
}
