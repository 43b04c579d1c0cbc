/*
 * Renders a mixed list whose items are either group beans or user beans, dispatching in getView on
 * the item's type. Both kinds go through the static row helper, which inflates
 * jmessage_chat_item_row when no view is given, sets the name and second line and hides the invite
 * button; groupRow is static so other chat lists can draw groups the same way. Section titles are
 * user beans of view type 1, which isEnabled turns off for taps.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.quadavik.R;

import java.util.Collections;

/** My groups and contacts under section titles (UserAdapterBean rows of view type 1). */
public class ImListAdapter extends AbstractBaseAdapter {

    public ImListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public void addItem(AdapterBean bean) {
        // Wraps one bean in a one-element list so it goes through the same addItems path as a
        // batch.
        addItems(Collections.singletonList(bean));
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        // Only user title rows are disabled; group rows, group title rows included, stay enabled.
        return !(item instanceof UserAdapterBean && ((UserAdapterBean) item).mViewType == 1);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof ImGroupBean) {
            return groupRow(inflater, view, parent, (ImGroupBean) item);
        }
        // Anything that is not a group bean is cast to a user bean, so any other item type throws
        // ClassCastException here.
        UserAdapterBean u = (UserAdapterBean) item;
        // Title rows get an empty second line, which row hides; other rows show company and job
        // joined by a space and trimmed.
        view = row(inflater, view, parent, u.mUserName, u.mViewType == 1 ? "" : (u.mCompany + " " + u.mJob).trim());
        ((TextView) view.findViewById(R.id.text_name)).setTextColor(0xFF333333);
        return view;
    }

    /** A group row (name and member count, the newest message or the description), or a title row in its colour. */
    public static View groupRow(LayoutInflater inflater, View view, ViewGroup parent, ImGroupBean g) {
        view = row(inflater, view, parent, g.mIsTitle ? g.mGroupName : g.mGroupName + "(" + g.mMemberCount + ")",
                g.mIsTitle ? "" : g.mLatestMessage.length() > 0 ? g.mLatestMessage : g.mGroupDesc);
        ((TextView) view.findViewById(R.id.text_name)).setTextColor(g.mIsTitle ? g.mTitleColor : 0xFF333333);
        return view;
    }

    /** A row of the chat lists: name and a second line (hidden when empty). */
    public static View row(LayoutInflater inflater, View view, ViewGroup parent, String name, String desc) {
        if (view == null) {
            view = inflater.inflate(R.layout.jmessage_chat_item_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.text_name)).setText(name);
        TextView d = (TextView) view.findViewById(R.id.text_desc);
        d.setText(desc);
        // GONE rather than INVISIBLE, so a one-line row collapses instead of keeping the empty
        // line's height.
        d.setVisibility(desc.length() > 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_invite).setVisibility(View.GONE);
        return view;
    }
}
