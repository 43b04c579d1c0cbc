/*
 * Lists the comment, praise and spread notices the server returns for "getCpsNotices", page by
 * page. onCreate builds an inline adapter that turns each CPSAdapterBean into an ImListAdapter row
 * and wires item clicks to DialogListeners. In loadData the callback collects the page into its
 * own items list. It then posts itself to mHandler, and its run method merges the page into the
 * adapter and reports completion.
 */
package com.quadavik.app.msg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.ImListAdapter;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** My comment, praise and spread notices (server call "getCpsNotices", Result.list); a comment opens what it commented. */
public class CommentPraiseSpreadListActivity extends AbstractListActivity {

    private AbstractBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_comment_praise_spread);
        getNavigationBarHelper().showBackButton();
        // Each row's title is the user name plus an action phrase chosen from mType. Its body is
        // the comment text, or empty when the bean carries no comment.
        adapter = new AbstractBaseAdapter(this, getListView()) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                CPSAdapterBean b = (CPSAdapterBean) getItem(position);
                // Only "praise" and "spread" are matched; any other type, null included, gets the
                // "commented you" text.
                int action = "praise".equals(b.mType) ? R.string.jmessage_chat_text_praised_you
                        : "spread".equals(b.mType) ? R.string.jmessage_chat_text_spread_you : R.string.jmessage_chat_text_commented_you;
                return ImListAdapter.row(inflater, view, parent, b.mUName + " " + getString(action),
                        b.mCommentAdapterBean != null ? b.mCommentAdapterBean.mComment.toString() : "");
            }
        };
        setListAdapter(adapter);
        // Item clicks are handled by the shared comment listener from DialogListeners, built with
        // this activity and the main activity.
        getListView().setOnItemClickListener(new DialogListeners(this, getMainActivity()).commentItemClickListener);
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().call("getCpsNotices", false, null, new ApiCallback<JSONObject>() {
            // This list belongs to the callback object, so each loadData call starts from an empty
            // list.
            final ArrayList<CPSAdapterBean> items = new ArrayList<CPSAdapterBean>();

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                JSONArray list = json.optJSONObject("Result").optJSONArray("list");
                // A missing list array adds nothing, and an empty page is still posted and
                // reported.
                for (int i = 0; list != null && i < list.length(); i++) {
                    items.add(new CPSAdapterBean(list.optJSONObject(i)));
                }
                // The callback posts itself as the Runnable, so the adapter is only touched in
                // run.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void run() {
                // A refresh replaces the adapter's contents, while a later page is appended after
                // the rows already shown.
                if (refresh) {
                    adapter.clearItems();
                }
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
                // The second flag is true for a page shorter than 20 items: 12 items gives true,
                // exactly 20 gives false.
                notifyLaunchDataCompleted(refresh, items.size() < 20);
            }
        }, "page", getPage(refresh));
    }
}
