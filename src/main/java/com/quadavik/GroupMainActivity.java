/*
 * Loads pages of topics for the intent's group id. Each page's subjects go into a plain string
 * adapter and its ids into topicIds, both on the UI thread, so row i and topicIds.get(i) describe
 * the same topic. A tap reads the id at the tapped position and opens that topic's detail and
 * comments.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.service.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A topic group's home (extra_groupId): its name and topics; a topic opens its detail. */
public class GroupMainActivity extends AbstractListActivity {

    /**
     * Parallel to the adapter rows; both are cleared and appended together to stay aligned.
     */
    private final List<Integer> topicIds = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // A missing extra gives group 0, which is also what loadData requests.
        getNavigationBarHelper().titleText.setText(GroupConstant.getGroupName(getIntent().getIntExtra("extra_groupId", 0)));
        getNavigationBarHelper().showBackButton();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at positions with no loaded id are ignored.
                if (position < topicIds.size()) {
                    startActivity(new Intent(GroupMainActivity.this, GroupTopicDetailAndCommentListActivity.class)
                            .putExtra("extra_groupTopicId", topicIds.get(position)));
                }
            }
        });
    }

    @Override
    public void loadData(final boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        getAppService().getGroupTopics(getIntent().getIntExtra("extra_groupId", 0), getPage(isRefresh), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                // Missing "Result" or "topics" throws out of onFinish.
                final JSONArray topics = json.getJSONObject("Result").getJSONArray("topics");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefresh) {
                            // Both lists are cleared together so indexes keep matching after a
                            // refresh.
                            adapter.clear();
                            topicIds.clear();
                        }
                        for (int i = 0; i < topics.length(); i++) {
                            // A topic without "id" is stored as 0, and one without "subject" is
                            // shown as an empty string.
                            topicIds.add(topics.optJSONObject(i).optInt("id"));
                            adapter.add(topics.optJSONObject(i).optString("subject"));
                        }
                    }
                });
                // Reported from the callback thread, so this may run before the posted rows
                // appear; the second argument is true when the page had no topics.
                notifyLaunchDataCompleted(true, topics.length() == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }
}
