/*
 * Searches people with the keyword and tag id from the intent and fills the inherited user list
 * one page at a time. loadData prepares the list, requests the page chosen by getPage, adds the
 * parsed users and reports completion; errors are reported as a failure. parseUserList turns each
 * response into user beans.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/** People found by "extra_keyword" (or the hot tag "extra_keywordTagId"), a page of Result.UserArray at a time. */
public class AdvancedPeopleSearchUserListActivity extends AbstractUserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // The search keyword doubles as the screen title.
        getNavigationBarHelper().titleView.setText(getIntent().getStringExtra("extra_keyword"));
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the right side but keeps its space in the bar.
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
    }

    /** Asks for one page of the users. */
    protected void request(int page, ApiCallback<JSONObject> cb) {
        // The tag id defaults to 0 when absent. The remaining filters are fixed at 0, "" and "",
        // and only the page number varies.
        getAppService().searchPeople(getIntent().getStringExtra("extra_keyword"), getIntent().getIntExtra("extra_keywordTagId", 0), 0, "", "", page, cb);
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        request(getPage(refresh), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) throws Exception {
                // The second argument is true when this page added no users.
                notifyLaunchDataCompleted(refresh, addUsersFromResult(refresh, json) == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        // A missing Result is read as an empty object; UserArray is then null when absent.
        return UserAdapterBean.fromJSONArray(this, JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT)
                .optJSONArray("UserArray"), false);
    }
}
