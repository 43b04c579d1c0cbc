/*
 * Base for screens that list group join requests. onCreate sets up the list layout, the back
 * button and a NoticeAdapter wired to the activity helper's user listeners.
 */
package com.quadavik;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.bellatro.client.android.adapter.UserAdapterUtils;
import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of system notices about my groups (join requests), one applicant per row. The subclass
 * loads a page into {@link #loadedBeans} and shows it through {@link #adapter}.
 */
public abstract class SysNotifyMessageListActivity extends AbstractListActivity {

    /** The notice rows. */
    public static class NoticeAdapter extends UserAdapterUtils {

        public NoticeAdapter(Context context, ListView listView) {
            super(context, listView);
        }

        /**
         * clearAll and appendAll expose clearItems and addItems under public names, with appendAll
         * typed to join-request beans.
         */
        public void clearAll() {
            clearItems();
        }

        public void appendAll(Collection<? extends ApplyGroupMemberAdapterBean> beans) {
            addItems(beans);
        }
    }

    protected boolean refreshing;
    /**
     * Final, so subclasses clear and refill this one list rather than replacing it.
     */
    protected final List<ApplyGroupMemberAdapterBean> loadedBeans = new ArrayList<ApplyGroupMemberAdapterBean>();
    protected NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().showBackButton();
        // Created after super.onCreate, once getListView can return the list from the layout set
        // above.
        adapter = new NoticeAdapter(this, getListView());
        // Taps on the user inside a row and taps on the row itself both go to the activity helper.
        adapter.userClickListener = getActivityHelper().userClickListener;
        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
        setListAdapter(adapter);
    }
}
