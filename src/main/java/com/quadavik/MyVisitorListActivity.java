/*
 * Lists the users who viewed my profile. It reuses the paged people list of
 * AdvancedPeopleSearchUserListActivity and only swaps its request for getMyVisitors.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.service.ApiCallback;

import org.json.JSONObject;

/** Who viewed my profile, newest first. */
public class MyVisitorListActivity extends AdvancedPeopleSearchUserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_my_visitors);
        // Opening this list clears the new-visitor count held in MainActivity.
        MainActivity.newVisitorCount = 0;
    }

    @Override
    protected void request(int page, ApiCallback<JSONObject> cb) {
        getAppService().getMyVisitors(page, cb);
    }
}
