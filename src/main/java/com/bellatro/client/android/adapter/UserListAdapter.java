/*
 * Adds choose-mode bookkeeping to the user row adapter. The chosen users are found on demand by
 * scanning the items for user rows (mViewType 0) whose chosen flag is set; no separate set is
 * kept. Adding or clearing items reports the new chosen count to the optional
 * OnSelectionChangedListener. The selection is exported as a JSON array of uids and, for contacts
 * without a uid, a JSON array of phone numbers.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.widget.ListView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * The user rows of the user list screens. In choose mode rows show whether they are chosen; the
 * chosen users are those with mIsChoosedAtEditableOrChooseable set.
 */
public class UserListAdapter extends UserAdapterUtils {

    /** Told the chosen count whenever the rows change. */
    public interface OnSelectionChangedListener {
        void updateIntegration(int count);
    }

    private OnSelectionChangedListener selectionListener;

    public UserListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    @SuppressWarnings("unchecked")
    public List<UserAdapterBean> getItems() {
        // An unchecked cast of the adapter's data list; it holds UserAdapterBean items only as
        // long as only those are added.
        return (List<UserAdapterBean>) getDataItems();
    }

    @Override
    public void addItems(Collection<? extends AbstractBaseAdapter.AdapterBean> beans) {
        super.addItems(beans);
        // Runs after the base adapter has stored the new items, so the count it reports includes
        // them.
        selectionChanged();
    }

    @Override
    public void clearItems() {
        super.clearItems();
        selectionChanged();
    }

    public void addAll(Collection<? extends UserAdapterBean> users) {
        addItems(users);
    }

    public void clear() {
        clearItems();
    }

    private void selectionChanged() {
        if (selectionListener != null) {
            selectionListener.updateIntegration(getChosenUsers().size());
        }
    }

    public Collection<UserAdapterBean> getChosenUsers() {
        List<UserAdapterBean> chosen = new ArrayList<UserAdapterBean>();
        for (UserAdapterBean bean : getItems()) {
            // Header rows are skipped even when their flag is set, because only mViewType 0 rows
            // are users.
            if (bean.mViewType == 0 && bean.mIsChoosedAtEditableOrChooseable) {
                chosen.add(bean);
            }
        }
        return chosen;
    }

    /** Uids of the chosen users. */
    public JSONArray getChosenUserIds() {
        JSONArray ids = new JSONArray();
        for (UserAdapterBean bean : getChosenUsers()) {
            // Rows without a positive uid are left out here; getChoosedContactIds exports those by
            // phone instead.
            if (bean.mUid > 0) {
                ids.put(bean.mUid);
            }
        }
        return ids;
    }

    public JSONArray getChoosedUserIds() {
        return getChosenUserIds();
    }

    /** Mobile numbers of the chosen contacts that are no users yet (no uid). */
    public JSONArray getChoosedContactIds() {
        JSONArray phones = new JSONArray();
        for (UserAdapterBean bean : getChosenUsers()) {
            if (bean.mUid <= 0 && bean.mPhone != null && bean.mPhone.length() > 0) {
                phones.put(bean.mPhone);
            }
        }
        return phones;
    }
}
