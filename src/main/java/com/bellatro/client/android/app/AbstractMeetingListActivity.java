/*
 * Shows meetings in a list through MeetingAdapter, where section-title rows have an empty second
 * line and cannot be tapped. addMeetingsFromResult, addAdapterBeans and appendMeetings all forward
 * to addMeetingsFromResponse. It parses the reply on the calling thread through parseMeetings,
 * which defaults to parseAdapterBeans, and then changes the adapter on the UI thread. The base
 * parse returns an empty list, so no rows appear unless a subclass overrides one of the two hooks.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.dialog.ListItemsDialog;
import com.quadavik.FilterMeetingListActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list of meetings. The subclass sets a list layout before super.onCreate and parses each
 * reply with a parse hook; a refresh replaces the rows, a later page adds to them. A row opens the
 * meeting.
 */
public abstract class AbstractMeetingListActivity extends AbstractListActivity {

    /** Meeting rows; section title rows show their title only. */
    public static class MeetingAdapter extends AbstractBaseAdapter {
        public MeetingAdapter(android.content.Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        public boolean isEnabled(int position) {
            // Section titles return false, so the list does not treat those rows as clickable.
            return !((MeetingAdapterBean) getAdapterBean(position)).mIsSectionTitle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MeetingAdapterBean b = (MeetingAdapterBean) getAdapterBean(position);
            // A new two-line row is inflated on each call; convertView is not used.
            View v = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            ((TextView) v.findViewById(android.R.id.text1)).setText(b.mTitle);
            ((TextView) v.findViewById(android.R.id.text2)).setText(b.mIsSectionTitle ? "" : b.mStartTime + " " + b.mCity);
            return v;
        }
    }

    protected MeetingAdapter meetingAdapter;
    private FileDiskCacheHelper fileDiskCacheHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetingAdapter = new MeetingAdapter(this, getListView());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's type is checked before the cast, and its meeting id goes into the
                // extra_meetingId extra.
                Object b = parent.getItemAtPosition(position);
                if (b instanceof MeetingAdapterBean) {
                    startActivity(new Intent(AbstractMeetingListActivity.this, MeetingProfileActivity.class)
                            .putExtra("extra_meetingId", ((MeetingAdapterBean) b).mMeetingId));
                }
            }
        });
        setListAdapter(meetingAdapter);
    }

    /**
     * Defaults to parseAdapterBeans, so a subclass can override either method.
     */
    public Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject json) throws JSONException {
        return parseAdapterBeans(json);
    }

    public Collection<? extends MeetingAdapterBean> parseAdapterBeans(JSONObject json) throws JSONException {
        return new ArrayList<MeetingAdapterBean>(0);
    }

    /** Parses the reply and shows its meetings on the UI thread; returns how many it held (0 = empty page). */
    public int addMeetingsFromResponse(final boolean isRefresh, JSONObject json) throws JSONException {
        // Parsing runs on the caller's thread, so a JSONException is thrown before any row
        // changes.
        final Collection<? extends MeetingAdapterBean> meetings = parseMeetings(json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and adding happen in the same UI-thread task, followed by a single
                // notifyDataSetChanged.
                if (isRefresh) meetingAdapter.clearItems();
                meetingAdapter.addItems(meetings);
                meetingAdapter.notifyDataSetChanged();
            }
        });
        // The count is returned at once, before the UI task has run; 0 signals an empty page to
        // the paging caller.
        return meetings.size();
    }

    public int addMeetingsFromResult(boolean isRefresh, JSONObject json) throws JSONException {
        return addMeetingsFromResponse(isRefresh, json);
    }

    public int addAdapterBeans(boolean isRefresh, JSONObject json) throws JSONException {
        return addMeetingsFromResponse(isRefresh, json);
    }

    public int appendMeetings(boolean isRefresh, JSONObject json) throws JSONException {
        return addMeetingsFromResponse(isRefresh, json);
    }

    public FileDiskCacheHelper getFileDiskCacheHelper() {
        // Created on first use with the app's ServiceManager and reused afterwards.
        if (fileDiskCacheHelper == null) fileDiskCacheHelper = new FileDiskCacheHelper(getAppService());
        return fileDiskCacheHelper;
    }

    /** Picks a date range and shows the filtered meetings. */
    public View.OnClickListener getFilterClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the meeting_date_types array, and the tapped index becomes
                // extra_dateType: 0 for the first entry, 1 for the second, and so on.
                new ListItemsDialog(getMainActivity()).setItems(getResources().getStringArray(R.array.meeting_date_types),
                        (d, which) -> startActivity(new Intent(AbstractMeetingListActivity.this, FilterMeetingListActivity.class)
                                .putExtra("extra_dateType", which))).show();
            }
        };
    }
}
