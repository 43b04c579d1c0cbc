/*
 * Loads the phone's contacts in one go, turns them into ContactUserAdapterBeans and sorts them by
 * pinyin; the invited ids stored for this user and group are passed into that conversion. Tapping
 * a row toggles its selection. The invite button sends the mobiles of the selected contact rows to
 * the server, records each one in the local store and refreshes. The list is always replaced whole
 * and load-more is off.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.adapter.ContactUserAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.db.LocalContact2;
import com.quadavik.db.TempInviteMyLocalContactsToMyGroupStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab of InviteFriendsToMyGroupActivity: the phone's contacts to choose and invite (by mobile) to
 * the topic group "extra_groupId"; those invited before (kept locally) are left out.
 */
public class InnerInviteLocalContactsToMyGroupActivity extends AbstractListActivity {

    /**
     * -1 when the extra is missing; the value goes unchanged to the server and to the local store.
     */
    private int groupId;
    private ContactUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.invite_to_group_list);
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        adapter = new ContactUserAdapter(this, getListView());
        adapter.selectMode = true;
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that yield no bean are ignored.
                ContactUserAdapterBean c = (ContactUserAdapterBean) parent.getItemAtPosition(position);
                if (c != null) {
                    // XOR with true flips the flag; invalidateViews redraws the rows so the new
                    // state shows.
                    c.mIsSelected ^= true;
                    getListView().invalidateViews();
                }
            }
        });
        findViewById(R.id.button_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<ContactUserAdapterBean> chosen = new ArrayList<ContactUserAdapterBean>();
                JSONArray mobiles = new JSONArray();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Only rows of view type 0 are read, so getUserBean is called only on contact
                    // rows and other row types are skipped.
                    if (adapter.getItemViewType(i) == 0 && adapter.getUserBean(i).mIsSelected) {
                        chosen.add(adapter.getUserBean(i));
                        mobiles.put(adapter.getUserBean(i).mMobile);
                    }
                }
                if (chosen.isEmpty()) {
                    getActivityHelper().showToast(R.string.text_product_min_choose_contact);
                    return;
                }
                getActivityHelper().showLoadingDialog();
                // The uid array is empty and only mobiles are sent, so this tab invites by phone
                // number alone.
                getAppService().inviteToTopicGroup(groupId, new JSONArray(), mobiles, new ApiCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                        for (ContactUserAdapterBean c : chosen) {
                            // Recorded only after the server accepted the request, keyed by the
                            // current user, the group and ContactUserAdapterBean.id(mClientId).
                            TempInviteMyLocalContactsToMyGroupStore.addInvite(getCurrentUser().uid, groupId, ContactUserAdapterBean.id(c.mClientId));
                        }
                        getActivityHelper().showToast(R.string.text_invite_sent);
                        // The reload passes the updated invited ids into fromLocalContacts.
                        postRefresh();
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }

                    @Override
                    public void onComplete() {
                        getActivityHelper().dismissLoadingDialog();
                    }
                });
            }
        });
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Every contact arrives in one load, so there is no further page to fetch.
        return false;
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().loadLocalContacts(new ApiCallback<List<LocalContact2>>() {
            @Override
            public void onFinish(List<LocalContact2> contacts, ServiceCallback.RequestInfo info) {
                // Runs on the callback thread. The beans are built with the invited ids read from
                // the store for this user and group, then sorted.
                final List<ContactUserAdapterBean> beans = ContactUserAdapter.sortByPinyin(ContactUserAdapterBean.fromLocalContacts(getCurrentUser(),
                        InnerInviteLocalContactsToMyGroupActivity.this, contacts,
                        TempInviteMyLocalContactsToMyGroupStore.getInvitedIds(getCurrentUser().uid, groupId), null));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The items are cleared whether or not this is a refresh, because each
                        // load returns the full list.
                        adapter.clearItems();
                        adapter.addItems(beans);
                        adapter.notifyDataSetChanged();
                        // Reported inside the posted runnable, after the rows are in place, with
                        // true as the second argument since nothing more will come.
                        notifyLaunchDataCompleted(refresh, true);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }
}
