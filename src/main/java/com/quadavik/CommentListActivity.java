package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.adapter.TrendCommentAdapter;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** My comment notices (a tab of TrendCommentNoticeActivity), paged. */
public class CommentListActivity extends AbstractListActivity {

    protected TrendCommentAdapter adapter;

    /** 0 comments, 1 praises. */
    protected int getNoticeType() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().navigationBar.setVisibility(android.view.View.GONE);
        adapter = new TrendCommentAdapter(this, getListView());
        adapter.onUserNameClickListener = getActivityHelper().userClickListener;
        setListAdapter(adapter);
    }

    @Override
    public void loadData(final boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        getAppService().getTrendNotices(getNoticeType(), getPage(isRefresh), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                JSONArray a = json.getJSONObject("Result").getJSONArray("list");
                final List<CommentAdapterBean> beans = new ArrayList<CommentAdapterBean>();
                for (int i = 0; i < a.length(); i++) beans.add(new CommentAdapterBean(a.getJSONObject(i)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefresh) adapter.clearItems();
                        adapter.addItems(beans);
                        adapter.notifyDataSetChanged();
                    }
                });
                notifyLaunchDataCompleted(true, beans.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }
}
