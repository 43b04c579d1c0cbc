package com.bellatro.client.android.app;

import android.app.Activity;
import android.os.Bundle;

import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.AppService;
import com.quadavik.event.ContactChangeEvent;
import com.quadavik.event.UserListEvent;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list of users. The subclass sets its layout (a list layout) before super.onCreate and
 * parses each reply with one of the parse hooks; the base shows the users in {@link #mAdapter}:
 * a refresh replaces the rows, a later page adds to them.
 */
public abstract class AbstractUserListActivity extends AbstractListActivity {

    protected UserListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new UserListAdapter(this, getListView());
        mAdapter.userClickListener = getActivityHelper().userClickListener;
        mAdapter.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
        setupHeaderView();
        setListAdapter(mAdapter);
    }

    /** Adds list header views; called before the adapter is set. */
    protected void setupHeaderView() {
    }

    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        return parseUsers(json);
    }

    public Collection<? extends UserAdapterBean> parseUsers(JSONObject json) throws JSONException {
        return parseAdapterBeans(json);
    }

    public Collection<? extends UserAdapterBean> parseAdapterBeans(JSONObject json) throws JSONException {
        return new ArrayList<UserAdapterBean>(0);
    }

    /**
     * Parses the reply with {@link #parseUserList} and shows the users on the UI thread (a refresh
     * replaces the rows); the shown users are also kept in AppService.getCachedUsers(). Returns how many users the reply held; 0 marks an empty page.
     */
    public int addUsersFromResult(final boolean isRefresh, JSONObject json) throws JSONException {
        final Collection<? extends UserAdapterBean> users = parseUserList(json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    mAdapter.clearItems();
                    AppService.getCachedUsers().clear();
                }
                mAdapter.addItems(users);
                AppService.getCachedUsers().addAll(users);
                mAdapter.notifyDataSetChanged();
            }
        });
        return users.size();
    }

    public int appendUsers(boolean isRefresh, JSONObject json) throws JSONException {
        return addUsersFromResult(isRefresh, json);
    }

    public int appendUserList(boolean isRefresh, JSONObject json) throws JSONException {
        return addUsersFromResult(isRefresh, json);
    }

    public int addAdapterBeans(boolean isRefresh, JSONObject json) throws JSONException {
        return addUsersFromResult(isRefresh, json);
    }

    public int addResponseData(boolean isRefresh, JSONObject json) throws JSONException {
        return addUsersFromResult(isRefresh, json);
    }

    public int fillUserList(boolean isRefresh, JSONObject json) throws JSONException {
        return addUsersFromResult(isRefresh, json);
    }

    /** A contact was added or removed: the rows are redrawn. */
    public void onEventMainThread(ContactChangeEvent event) {
        getListView().invalidateViews();
    }

    public void onEventMainThread(UserListEvent event) {
    }

    /** The activity {@link #getMainActivity()} gives by default (top of the parent chain). */
    public Activity getPowerMainActivity() {
        return super.getMainActivity();
    }
}
