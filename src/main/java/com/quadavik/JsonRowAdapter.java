/*
 * Keeps a list of JSON objects and shows the titleKey and textKey strings of each on a two-line
 * platform row. show() posts its change to the activity's UI thread and returns the incoming count
 * at once. Callers can therefore report a page before its rows appear.
 */
package com.quadavik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Rows of JSON objects (groups, products) showing two of their keys on two lines. */
class JsonRowAdapter extends BaseAdapter {

    private final Activity activity;
    private final String titleKey, textKey;
    /**
     * Changed only inside the runnable that show() posts to the UI thread.
     */
    final List<JSONObject> rows = new ArrayList<JSONObject>();

    JsonRowAdapter(Activity activity, String titleKey, String textKey) {
        this.activity = activity;
        this.titleKey = titleKey;
        this.textKey = textKey;
    }

    /** Adds the rows on the UI thread (a refresh replaces them); returns how many came. */
    int show(final boolean refresh, final JSONArray array) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    rows.clear();
                }
                // A null array adds nothing, but a refresh with null still clears the old rows.
                for (int i = 0; array != null && i < array.length(); i++) {
                    rows.add(array.optJSONObject(i));
                }
                notifyDataSetChanged();
            }
        });
        // The count comes from the array, not from rows. For example, a refresh with 3 groups
        // returns 3 at once while the rows update later.
        return array == null ? 0 : array.length();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).optString(titleKey));
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).optString(textKey));
        return view;
    }
}
