/*
 * Pages through my friends, 20 per page, using the inherited user list and adapter. parseUserList
 * disables every friend already recorded in the local store as invited to this group. Taps toggle
 * the choice on enabled rows only. The invite button sends the chosen uids, records them after the
 * server accepts and refreshes, so they come back disabled.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab of InviteFriendsToMyGroupActivity: my contacts to choose and invite to the topic group
 * "extra_groupId"; those invited before (kept locally) cannot be chosen.
 */
public class InnerInviteMyFriendsToMyGroupActivity extends AbstractUserListActivity {

    /**
     * -1 when the extra is missing; used both for the server call and as the local store key.
     */
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.invite_to_group_list);
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        mAdapter.chooseMode = true;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserAdapterBean user = (UserAdapterBean) parent.getItemAtPosition(position);
                // Disabled users cannot be chosen or unchosen.
                if (user != null && !user.mIsDisableAtChooseMode) {
                    user.mIsChoosedAtEditableOrChooseable ^= true;
                    getListView().invalidateViews();
                }
            }
        });
        findViewById(R.id.button_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // final so onFinish records exactly the uids that were sent.
                final JSONArray uids = mAdapter.getChoosedUserIds();
                if (uids.length() == 0) {
                    getActivityHelper().showToast(R.string.text_product_min_choose_contact);
                    return;
                }
                getActivityHelper().showLoadingDialog();
                // Only uids are sent and the mobile array is empty, the opposite of the contacts
                // tab.
                getAppService().inviteToTopicGroup(groupId, uids, new JSONArray(), new ApiCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                        List<Long> invited = new ArrayList<Long>();
                        for (int i = 0; i < uids.length(); i++) {
                            // optLong reads each uid and gives 0 for an entry that is not a
                            // number.
                            invited.add(uids.optLong(i));
                        }
                        // Written only on success, so a failed request leaves those friends
                        // choosable.
                        TempInviteMyFriendsToMyGroupStore.addInvites(getCurrentUser().uid, groupId, invited);
                        getActivityHelper().showToast(R.string.text_invite_sent);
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
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().getMyFriends(getPage(refresh), 20, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) throws Exception {
                // The second argument is true when this page added no users.
                notifyLaunchDataCompleted(refresh, addUsersFromResult(refresh, json) == 0);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        // Read from the local store once per parsed page.
        List<Long> invited = TempInviteMyFriendsToMyGroupStore.getInvitedUids(getCurrentUser().uid, groupId);
        List<UserAdapterBean> users = UserAdapterBean.fromJSONArray(this,
                JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT).optJSONArray("userArray"), false);
        for (UserAdapterBean u : users) {
            // Set for every user, so friends recorded as invited are disabled and all others are
            // enabled.
            u.mIsDisableAtChooseMode = invited.contains(u.mUid);
        }
        return users;
    }
}
