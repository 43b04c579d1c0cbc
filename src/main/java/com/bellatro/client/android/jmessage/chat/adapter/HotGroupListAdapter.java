/*
 * Lists groups together with their section-title rows, where every row is drawn by the shared
 * group-row builder and only title rows refuse clicks.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.ImListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import java.util.List;

/** Groups under their section titles: name, member count and description. */
public class HotGroupListAdapter extends AbstractBaseAdapter {

    public HotGroupListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    /**
     * The data items must be ImGroupBeans, otherwise rows fail on use.
     */
    @SuppressWarnings("unchecked")
    public List<ImGroupBean> getItems() {
        return (List<ImGroupBean>) getDataItems();
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are drawn but cannot be clicked or selected.
        return !getItems().get(position).mIsTitle;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return ImListAdapter.groupRow(inflater, view, parent, getItems().get(position));
    }
}
