/*
 * Shows a paged list of meetings filtered by the industry id from the intent, built on
 * AbstractMeetingListActivity. loadData asks filterMeetings for one page and reports completion,
 * flagging an empty page. parseMeetings turns a response into meeting rows.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.ApiCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/** The coming meetings of an industry (extra_intMeetingIndustryId), paged. */
public class RecentMeetingListActivity extends AbstractMeetingListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_recent_meetings);
        getNavigationBarHelper().showBackButton();
    }

    @Override
    public void loadData(final boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        // Only the industry filter comes from the intent. The other numeric filters are passed as
        // 0, and a missing industry extra also gives 0.
        getAppService().filterMeetings(getPage(isRefresh), 0, 0, getIntent().getIntExtra("extra_intMeetingIndustryId", 0), 0,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                        // The second argument is true when addMeetingsFromResponse added nothing
                        // from this page.
                        notifyLaunchDataCompleted(true, addMeetingsFromResponse(isRefresh, json) == 0);
                    }

                    @Override
                    public void onError(Exception e) {
                        notifyLaunchDataFail(e);
                    }
                });
    }

    @Override
    public Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject json) throws JSONException {
        // Result and MeetingArray are both read with get, so a response lacking either throws
        // JSONException.
        return MeetingAdapterBean.fromJSONArray(json.getJSONObject("Result").getJSONArray("MeetingArray"));
    }
}
