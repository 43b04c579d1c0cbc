/*
 * A ListView whose first row is a text header that cannot be selected. Tapping the header calls
 * the registered refresh listener. The header text switches between a loading string and a
 * remembered last-update text. prepareForRefresh shows the loading text, and either
 * onRefreshComplete form puts the remembered text back; the one-argument form also replaces it.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

/** A list with a refresh header: tapping the header refreshes; it shows the state and the last update. */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private final TextView header;
    /**
     * Text restored by onRefreshComplete(); never null, because setLastUpdated turns null into an
     * empty string.
     */
    private CharSequence lastUpdated = "";

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setPadding(20, 20, 20, 20);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing, and the header text is not changed
                // here; showing the loading text is left to prepareForRefresh.
                if (listener != null) listener.onRefresh();
            }
        });
        // With isSelectable false the header cannot be selected as an item; as a header view it
        // still takes position 0 in the list's item positions.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void prepareForRefresh() {
        header.setText(R.string.text_loading);
    }

    public void setLastUpdated(CharSequence text) {
        lastUpdated = text == null ? "" : text;
        header.setText(lastUpdated);
    }

    public void onRefreshComplete() {
        header.setText(lastUpdated);
    }

    public void onRefreshComplete(CharSequence text) {
        setLastUpdated(text);
    }
}
