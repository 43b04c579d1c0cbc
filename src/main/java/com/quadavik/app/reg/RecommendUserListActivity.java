package com.quadavik.app.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.ApiCallback;
import com.quadavik.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended users to add as contacts; a tap on a row chooses or unchooses it, the confirm button
 * ({@code R.id.home_list_button} of the subclass' layout) sends the chosen ones.
 */
public abstract class RecommendUserListActivity extends AbstractUserListActivity {

    protected boolean isRefresh;
    /** Users in the last reply. */
    protected int resultCount;
    /** Set by the subclass once its onCreate is done. */
    protected boolean initialized;
    protected View confirmButton;
    protected UserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = mAdapter;
        adapter.chooseMode = true;
        confirmButton = findViewById(R.id.home_list_button);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof UserAdapterBean) {
                    ((UserAdapterBean) item).mIsChoosedAtEditableOrChooseable ^= true;
                    getListView().invalidateViews();
                }
            }
        });
    }

    /** Shows the users of a reply: a refresh replaces the rows. */
    public void onDataLoaded(boolean isRefresh, JSONObject reply) throws JSONException {
        addUsersFromResult(isRefresh, reply);
    }

    /** Sends a contact request to every chosen user and an invitation to the chosen contacts, then closes. */
    public void submitChoosedUsers() {
        JSONArray uids = adapter.getChoosedUserIds();
        JSONArray phones = adapter.getChoosedContactIds();
        final AtomicInteger pending = new AtomicInteger(uids.length() + (phones.length() > 0 ? 1 : 0));
        if (pending.get() == 0) {
            finish();
            return;
        }
        ApiCallback<JSONObject> done = new ApiCallback<JSONObject>() {
            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onComplete() {
                if (pending.decrementAndGet() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getActivityHelper().dismissLoadingDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        };
        getActivityHelper().showLoadingDialog();
        for (int i = 0; i < uids.length(); i++) {
            getAppService().addFriendByUid("recommend", uids.optLong(i), "", -1, -1, done, null);
        }
        if (phones.length() > 0) {
            getAppService().inviteByMobile(phones, new JSONArray(), getCurrentUser().chineseName, done);
        }
    }
}
