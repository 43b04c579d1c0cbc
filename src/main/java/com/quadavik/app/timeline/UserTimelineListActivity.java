/*
 * Shows one user's timeline a page at a time and provides TimelineCallback, which subclasses reuse
 * for their own requests. loadData asks for timeline type 2 with the uid from extra_uid,
 * defaulting to the signed-in user. The callback parses the reply and moves the beans onto the UI
 * thread, clearing the old rows first on a refresh.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;

import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapter.TimelineV2Adapter;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.quadavik.R;

import java.util.List;

import org.json.JSONObject;

/** One user's timeline (extra_uid, default me), paged. */
public class UserTimelineListActivity extends AbstractListActivity {

    protected TimelineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FriendTimelineListActivity inherits this layout, back button and adapter, then replaces
        // the title after calling this onCreate.
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText(R.string.text_user_timeline);
        adapter = new TimelineV2Adapter(this, getListView());
        setListAdapter(adapter);
    }

    @Override
    public void loadData(boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        getAppService().getTimeline(2, "", getIntent().getLongExtra("extra_uid", getCurrentUser().uid), getPage(isRefresh),
                new TimelineCallback(isRefresh));
    }

    /** Puts a reply's Result.timelineArray into the list (a refresh replaces it); an empty page is the last. */
    public class TimelineCallback extends ApiCallback<JSONObject> {
        /**
         * Kept per request, so a reply that arrives late still knows whether it was for a refresh.
         */
        final boolean isRefresh;

        public TimelineCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onFinish(JSONObject json, RequestInfo info) throws Exception {
            final List<TimelineAdapterBean> beans = TimelineAdapterBean.fromJSONArray(UserTimelineListActivity.this,
                    json.getJSONObject("Result").optJSONArray("timelineArray"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rows are cleared only when the new ones arrive, so the old list stays
                    // visible during the request.
                    if (isRefresh) adapter.clearItems();
                    adapter.addItems(beans);
                    adapter.notifyDataSetChanged();
                }
            });
            // An empty page counts as the last. This runs on the callback's thread, possibly
            // before the posted rows are shown.
            notifyLaunchDataCompleted(true, beans.isEmpty());
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }
    }
}
