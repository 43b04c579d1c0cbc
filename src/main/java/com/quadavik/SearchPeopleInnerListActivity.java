/*
 * Shows pages of users matching the search keyword, city and industry code held by the
 * AbstractSDRAndProductParentActivity base. loadData sends searchPeople with the type from
 * getSearchType, which the buyer and seller subclasses override. The callback parses the
 * UserArray, then on mHandler clears the adapter on a refresh, appends the page and reports
 * completion.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractSDRAndProductParentActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.List;

import org.json.JSONObject;

/** People tab of the compound search: users whose name or company holds the keyword, in the chosen city and industry. */
public class SearchPeopleInnerListActivity extends AbstractSDRAndProductParentActivity {

    /**
     * Created in onCreate, before loadData uses it.
     */
    protected UserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_inner_list);
        super.onCreate(savedInstanceState);
        adapter = new UserListAdapter(this, getListView());
        // Chat taps inside a row go to the chat helper's listener, and row taps go to the activity
        // helper's user listener.
        adapter.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
        setListAdapter(adapter);
    }

    /** 0 people, 1 buyers (by demand), 2 sellers (by supply). */
    protected int getSearchType() {
        return 0;
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        // A null industryUniteCode is sent as an empty string.
        getAppService().searchPeople(keyword, 0, getSearchType(), optionCity, industryUniteCode == null ? "" : industryUniteCode.iuCode,
                getPage(refresh), new ApiCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                        // A missing Result falls back to an empty object, so UserArray is then
                        // null. Parsing happens here in the callback, before the post.
                        final List<UserAdapterBean> users = UserAdapterBean.fromJSONArray(null,
                                JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT).optJSONArray("UserArray"), false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A refresh replaces the rows, while a next-page load appends to
                                // them.
                                if (refresh) {
                                    adapter.clearItems();
                                }
                                adapter.addItems(users);
                                adapter.notifyDataSetChanged();
                                // An empty page is passed as the second argument.
                                notifyLaunchDataCompleted(refresh, users.isEmpty());
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        notifyLaunchDataFail(e);
                    }
                });
    }

    /** The group's bar has no controls of this tab. */
    public void postNavControlsInvalidate() {
    }
}
