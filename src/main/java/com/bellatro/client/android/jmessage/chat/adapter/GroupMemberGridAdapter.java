/*
 * Shows up to 20 group members fetched from the server, followed by an invite cell and, for the
 * group's owner or a manager, a remove cell. The member list is filled only on the handler, from a
 * list the server reply builds. Cell positions map to actions by comparing with members.size():
 * below it is a member, equal to it is invite, and the one after is remove. Calling
 * notifyDataSetChanged here fetches again instead of redrawing at once.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.image.FrescoImageHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.group.RemoveGroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.view.NoScrollGridView;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The first members of a group (from the server) in a grid, then "+" (invite members) and, for the
 * owner and managers, "-" (remove members). A member opens the member's profile.
 */
public class GroupMemberGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final AbstractBaseActivity activity;
    private final long groupId;
    private final List<UserAdapterBean> members = new ArrayList<UserAdapterBean>();

    /**
     * Only the click listener is set here; the caller must still call setAdapter. The first fetch
     * starts immediately.
     */
    public GroupMemberGridAdapter(AbstractBaseActivity activity, NoScrollGridView gridView, long groupId) {
        this.activity = activity;
        this.groupId = groupId;
        gridView.setOnItemClickListener(this);
        load();
    }

    private void load() {
        // Page 1, 20 per page, so larger groups show only their first 20 members.
        activity.getAppService().getGroupMembers(groupId, 1, 20, new ApiCallback<ImResponse>() {
            // Filled on the reply's thread and copied into members only inside run on the handler.
            final List<UserAdapterBean> list = new ArrayList<UserAdapterBean>();

            @Override
            public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) {
                JSONObject result = response.json.optJSONObject("Result");
                list.addAll(UserAdapterBean.fromJSONArray(activity, result == null ? null : result.optJSONArray("data"), false));
                // The callback also serves as the Runnable it posts, so run sees the list built
                // here.
                activity.mHandler.post(this);
            }

            @Override
            public void run() {
                members.clear();
                members.addAll(list);
                // Calls the base notifyDataSetChanged, because this class's override reloads;
                // calling it here would fetch again endlessly.
                GroupMemberGridAdapter.super.notifyDataSetChanged();
            }
        });
    }

    /** Loads the members again. */
    @Override
    public void notifyDataSetChanged() {
        // The grid redraws only once the new reply has been applied in the callback's run.
        load();
    }

    private boolean canRemove() {
        // Reads the group from the local database on each call. An unknown group gets no remove
        // cell.
        ImGroupBean g = ChatDbHelper.getGroup(groupId);
        long me = activity.getCurrentUser().uid;
        return g != null && (g.isOwner(me) || g.isManager(me));
    }

    @Override
    public int getCount() {
        // For example, 5 members seen by a manager give 7 cells: 0–4 are members, 5 is invite and
        // 6 is remove.
        return members.size() + (canRemove() ? 2 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Null for both action cells.
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.jmessage_chat_item_grid_member, parent, false);
        }
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.user_icon);
        TextView name = (TextView) view.findViewById(R.id.text_name);
        if (position < members.size()) {
            UserAdapterBean u = members.get(position);
            FrescoImageHelper.display(icon, AvatarUrls.getAvatarUrl(u.mUid, u.mAvatar));
            name.setText(u.mUserName);
        } else {
            // The cell right after the members gets the add icon, and the next one gets the remove
            // icon.
            FrescoImageHelper.display(icon, position == members.size() ? R.drawable.jmessage_chat_icon_member_add
                    : R.drawable.jmessage_chat_icon_member_remove);
            name.setText("");
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < members.size()) {
            activity.getActivityHelper().openUserProfile(members.get(position).mUid);
        } else if (position == members.size()) {
            ChatAccountHelper.inviteGroupMembers(groupId, activity);
        } else {
            Intent intent = new Intent(activity, RemoveGroupMemberListActivity.class);
            intent.putExtra("extra_longGroupId", groupId);
            activity.startActivity(intent);
        }
    }
}
