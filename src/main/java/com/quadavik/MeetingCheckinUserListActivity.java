/*
 * Shows a paged list of the users checked in at one meeting, built on AbstractUserListActivity.
 * loadData asks the app service for one page of that meeting's check-ins. Its callback hands the
 * response to addUsersFromResult and reports completion, flagging a page that added nothing.
 * parseUserList is the override that reads the user array out of a response.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/** The users checked in at a meeting (extra_meetingId), paged; extra_hideNavRightControl hides the bar's right side. */
public class MeetingCheckinUserListActivity extends AbstractUserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_meeting_checkin_users);
        getNavigationBarHelper().showBackButton();
        if (getIntent().getBooleanExtra("extra_hideNavRightControl", false)) {
            getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadData(final boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        // The meeting id is 0 when the extra is missing. getPage(isRefresh) picks the first page
        // on a refresh and the next page otherwise.
        getAppService().getMeetingCheckinUsers(getIntent().getIntExtra("extra_meetingId", 0), getPage(isRefresh), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                // The second argument is true when addUsersFromResult added no users from this
                // page.
                notifyLaunchDataCompleted(true, addUsersFromResult(isRefresh, json) == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        // A response without Result throws JSONException here. A missing userArray gives null from
        // optJSONArray instead of throwing.
        return UserAdapterBean.fromJSONArray(this, json.getJSONObject("Result").optJSONArray("userArray"), false);
    }
}
