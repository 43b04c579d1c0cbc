/*
 * Shows phone contacts with an invite button each. A caller sorts them with sort, loads them with
 * clearBeans and addBeans, then calls updateSections so getPositionByLetter can jump to a letter's
 * first row. The invite button carries its contact as a tag so one shared listener can serve every
 * row.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.bellatro.client.android.adapter.ImListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.LocalContactAdapterBean;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Phone contacts by letter: name, mobile and an invite button (tag R.id.tag_bean = the contact). */
public class LocalContactAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Row order as added; the section lookups assume it is grouped by letter.
     */
    private final List<LocalContactAdapterBean> beans = new ArrayList<LocalContactAdapterBean>();
    private final List<String> sectionLetters = new ArrayList<String>();
    private final List<Integer> sectionPositions = new ArrayList<Integer>();
    /**
     * Assigned by the caller before rows are drawn; a null listener makes invite taps do nothing.
     */
    public View.OnClickListener inviteListener;

    public LocalContactAdapter(Activity activity, ListView listView) {
        this.activity = activity;
    }

    /** By letter ("#" last), then name. */
    public static Collection<LocalContactAdapterBean> sort(Collection<LocalContactAdapterBean> contacts) {
        // Sorts a copy; the input collection is left untouched.
        List<LocalContactAdapterBean> list = new ArrayList<LocalContactAdapterBean>(contacts);
        Collections.sort(list, new Comparator<LocalContactAdapterBean>() {
            @Override
            public int compare(LocalContactAdapterBean a, LocalContactAdapterBean b) {
                int c = key(a).compareTo(key(b));
                // Ties within a letter fall back to a case-sensitive name comparison.
                return c != 0 ? c : a.mName.compareTo(b.mName);
            }

            String key(LocalContactAdapterBean b) {
                // "[" comes right after "Z" in character order, so "#" contacts sort after every
                // uppercase letter, for example A, B, Z, then #.
                return "#".equals(b.mLetter) ? "[" : b.mLetter;
            }
        });
        return list;
    }

    public void clearBeans() {
        beans.clear();
    }

    /**
     * Appends only: sections and the list view are not refreshed here.
     */
    public void addBeans(Collection<LocalContactAdapterBean> contacts) {
        beans.addAll(contacts);
    }

    /** Notes where each letter starts. */
    public void updateSections() {
        sectionLetters.clear();
        sectionPositions.clear();
        // Records the first row of each new letter, for example letters A, A, B give A at 0 and B
        // at 2.
        for (int i = 0; i < beans.size(); i++) {
            if (!sectionLetters.contains(beans.get(i).mLetter)) {
                sectionLetters.add(beans.get(i).mLetter);
                sectionPositions.add(i);
            }
        }
    }

    /** The first row of the letter, -1 when none. */
    public int getPositionByLetter(String letter) {
        int i = sectionLetters.indexOf(letter);
        return i < 0 ? -1 : sectionPositions.get(i);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public LocalContactAdapterBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LocalContactAdapterBean bean = getItem(position);
        // The shared row builder reuses or inflates the row and fills in name and mobile.
        view = ImListAdapter.row(activity.getLayoutInflater(), view, parent, bean.mName, bean.mMobile);
        Button invite = (Button) view.findViewById(R.id.button_invite);
        invite.setVisibility(View.VISIBLE);
        invite.setText(bean.mIsInvited ? R.string.jmessage_chat_text_invited : R.string.text_invite);
        // An already-invited contact shows the invited text and a disabled button.
        invite.setEnabled(!bean.mIsInvited);
        // Lets the shared inviteListener find which contact was tapped.
        invite.setTag(R.id.tag_bean, bean);
        invite.setOnClickListener(inviteListener);
        return view;
    }
}
