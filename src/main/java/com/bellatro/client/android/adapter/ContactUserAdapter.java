/*
 * Flattens contacts into one row list that mixes header letters with contact beans. The expected
 * order is sortByPinyin on the contacts, then addItems, which inserts a header wherever the letter
 * changes, then refreshLetterIndex, which maps each letter to its header row for
 * getPositionForLetter. getItemViewType tells the two kinds apart by the row's class, and getView
 * inflates a platform layout for each.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone contacts under letter headers: rows of view type 0 are contacts (name and mobile, with a
 * check mark in select mode), rows of type 1 the letter that starts the following contacts.
 */
public class ContactUserAdapter extends BaseAdapter {

    private final Activity activity;
    /** ContactUserAdapterBean or the letter (String) of a header row. */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Filled only by refreshLetterIndex, so it is stale after addItems until that is called again.
     */
    private final Map<String, Integer> letterPositions = new HashMap<String, Integer>();
    /**
     * Public, and read by getView each time a contact row is bound.
     */
    public boolean selectMode;

    public ContactUserAdapter(Activity activity, ListView listView) {
        this.activity = activity;
    }

    /** By first letter ("#" last), then pinyin. */
    public static List<ContactUserAdapterBean> sortByPinyin(List<ContactUserAdapterBean> contacts) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(contacts, new Comparator<ContactUserAdapterBean>() {
            @Override
            public int compare(ContactUserAdapterBean a, ContactUserAdapterBean b) {
                int c = key(a.mLetter).compareTo(key(b.mLetter));
                return c != 0 ? c : a.mPinyin.compareTo(b.mPinyin);
            }

            String key(String letter) {
                // '[' follows 'Z' in character order, so the "#" group sorts after A to Z.
                return "#".equals(letter) ? "[" : letter;
            }
        });
        return contacts;
    }

    public void clearItems() {
        rows.clear();
        letterPositions.clear();
    }

    /** Adds the contacts (in letter order) after the rows there are, with a header where the letter changes. */
    public void addItems(Collection<ContactUserAdapterBean> contacts) {
        String letter = null;
        // Finds the letter of the last existing row, whether a header or a contact, so a batch
        // that continues that letter gets no second header. For example, rows ending in B contacts
        // plus a batch of B and C contacts add only a C header.
        for (int i = rows.size() - 1; i >= 0 && letter == null; i--) {
            letter = rows.get(i) instanceof String ? (String) rows.get(i) : ((ContactUserAdapterBean) rows.get(i)).mLetter;
        }
        for (ContactUserAdapterBean c : contacts) {
            // Input out of letter order repeats headers: letters A, B, A give headers A, B, A.
            if (!c.mLetter.equals(letter)) {
                rows.add(letter = c.mLetter);
            }
            rows.add(c);
        }
    }

    /** Notes the row of each letter's header. */
    public void refreshLetterIndex() {
        letterPositions.clear();
        for (int i = 0; i < rows.size(); i++) {
            // containsKey keeps the first header of a letter when headers repeat.
            if (rows.get(i) instanceof String && !letterPositions.containsKey(rows.get(i))) {
                letterPositions.put((String) rows.get(i), i);
            }
        }
    }

    /** The header row of that letter, -1 when no contact starts with it. */
    public int getPositionForLetter(String letter) {
        Integer p = letterPositions.get(letter);
        return p == null ? -1 : p;
    }

    public ContactUserAdapterBean getUserBean(int position) {
        // Only for contact rows; a header row holds a String, and the cast throws
        // ClassCastException.
        return (ContactUserAdapterBean) rows.get(position);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemViewType(position) == 0 ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be tapped or selected.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        boolean header = getItemViewType(position) == 1;
        if (view == null) {
            // The list recycles views per view type, so a header gets a recycled TextView and a
            // contact gets a CheckedTextView. The platform layouts simple_list_item_1 and
            // simple_list_item_multiple_choice have those as their root views.
            view = activity.getLayoutInflater().inflate(header ? android.R.layout.simple_list_item_1
                    : android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        if (header) {
            ((TextView) view).setText((String) rows.get(position));
        } else {
            ContactUserAdapterBean c = getUserBean(position);
            CheckedTextView text = (CheckedTextView) view;
            text.setText(c.mName + "  " + c.mMobile);
            text.setChecked(c.mIsSelected);
            if (!selectMode) {
                text.setCheckMarkDrawable(null);
            }
        }
        return view;
    }
}
