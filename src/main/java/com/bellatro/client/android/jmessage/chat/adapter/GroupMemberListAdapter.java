package com.bellatro.client.android.jmessage.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.ArrayList;
import java.util.List;

/** A group's member rows, with check marks in check mode and the rows where each letter starts. */
public class GroupMemberListAdapter extends UserListAdapter {

    public boolean checkMode;
    /** Rows are picked for removal: no chat buttons. */
    public boolean removeMode;
    private final List<String> letters = new ArrayList<String>();
    private final List<Integer> positions = new ArrayList<Integer>();

    /** Takes the listeners of the list's first adapter. */
    public GroupMemberListAdapter(Context context, ListView listView, UserListAdapter listeners) {
        super(context, listView);
        userClickListener = listeners.userClickListener;
        chatClickListener = listeners.chatClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        chooseMode = checkMode;
        if (removeMode) {
            chatClickListener = null;
        }
        return super.getView(position, view, parent);
    }

    /** Notes where each letter starts. */
    public void refreshSections() {
        letters.clear();
        positions.clear();
        List<UserAdapterBean> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (!letters.contains(items.get(i).mUNameUpperCaseFirstChar)) {
                letters.add(items.get(i).mUNameUpperCaseFirstChar);
                positions.add(i);
            }
        }
    }

    /** The first row of the letter, -1 when none. */
    public int getPositionForSection(String letter) {
        int i = letters.indexOf(letter);
        return i < 0 ? -1 : positions.get(i);
    }
}
