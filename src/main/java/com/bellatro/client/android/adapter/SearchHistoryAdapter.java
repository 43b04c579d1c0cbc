/*
 * Wraps each search word in a keyword bean and shows it as a one-line platform row. Words only
 * accumulate: addItems appends and addKeywords is an alias of it. To replace the words, call
 * clearItems before adding, then notifyDataSetChanged, which none of these methods calls.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;

import java.util.ArrayList;
import java.util.List;

/** The recent search words, one row each; a row's id is -1 (a plain word, not a tag). */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<KeywordRStoreAdapterBean> words = new ArrayList<KeywordRStoreAdapterBean>();

    public SearchHistoryAdapter(Activity activity, ListView listView) {
        this.activity = activity;
    }

    /**
     * Empties the list without redrawing; notifyDataSetChanged must follow for the rows to go.
     */
    public void clearItems() {
        words.clear();
    }

    public void addItems(List<String> list) {
        for (String w : list) {
            words.add(new KeywordRStoreAdapterBean(w));
        }
    }

    public void addKeywords(List<String> list) {
        addItems(list);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public KeywordRStoreAdapterBean getItem(int position) {
        // Returns the bean itself, so callers read the word from mWord.
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view).setText(getItem(position).mWord);
        return view;
    }
}
