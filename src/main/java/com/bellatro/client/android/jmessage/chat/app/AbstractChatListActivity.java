/*
 * Builds the message centre's rows in one chain. loadData fetches my groups and stores them in
 * ChatDbHelper, syncs friends, and builds one row per IM conversation, taking names from those
 * local tables. It then posts itself to mHandler, where the rows are swapped, joined by a
 * subclass's pinned rows and sorted newest first. Every subscribed event simply calls refresh, and
 * row clicks open the chat screen or go to onSpecialItemSelected.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.db.UserDbHelper;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.event.ConversationEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatHelper;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.util.DateFormatUtils;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * The message centre: my IM conversations (users and groups) with their unread counts and newest
 * messages, and the rows a subclass pins (addSpecialChats), newest first.
 */
public abstract class AbstractChatListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

    /**
     * Replaced only inside the posted run below, so the adapter always reads a finished list.
     */
    private final ArrayList<ImChatBean> rows = new ArrayList<ImChatBean>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public ImChatBean getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is given and refills every field, so nothing stale
            // from an earlier row stays visible.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.jmessage_chat_item_chat, parent, false);
            }
            ImChatBean bean = getItem(position);
            ((TextView) view.findViewById(R.id.text_name)).setText(bean.mTitleName);
            ((TextView) view.findViewById(R.id.text_content)).setText(bean.mLastMsgContent);
            ((TextView) view.findViewById(R.id.text_time)).setText(bean.mLastMsgShowTime);
            TextView unread = (TextView) view.findViewById(R.id.text_unread);
            unread.setText(String.valueOf(bean.mUnReadNumber));
            // A zero count hides the badge instead of showing "0".
            unread.setVisibility(bean.mUnReadNumber > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_message_centre);
        getNavigationBarHelper().showBackButton();
        addBannerHeader();
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected boolean isNeedLoadMore() {
        // The whole list is built in a single pass, so there is no next page to fetch.
        return false;
    }

    /** Adds list headers before the adapter is set. */
    protected void addBannerHeader() {
    }

    /** Adds the pinned rows to the conversations' rows. */
    protected void addSpecialChats(ArrayList<ImChatBean> chats) {
    }

    protected void onSpecialItemSelected(int specialChatId) {
    }

    /** My groups from the server are kept locally first (their names), then the rows are built. */
    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        // The chats list belongs to this callback, and each load creates a new callback, so every
        // load starts from an empty list.
        getAppService().requestMyGroupList(1, Integer.MAX_VALUE, 1, new ApiCallback<ImResponse>() {
            final ArrayList<ImChatBean> chats = new ArrayList<ImChatBean>();

            @Override
            public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) {
                // Each group is marked joined and saved locally before any row is built, so
                // buildChats can find its name. A reply without "myGroupList" saves nothing.
                for (ImGroupBean g : ImGroupBean.parseList(response.dataObject.optJSONArray("myGroupList"), true)) {
                    ChatDbHelper.saveGroup(g);
                }
            }

            @Override
            public void onComplete() {
                // The peers' users are kept first, for their names.
                if (!ChatUtils.syncFriends(AbstractChatListActivity.this, new ApiCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                        showChats();
                    }
                })) {
                    showChats();
                }
            }

            void showChats() {
                // buildChats runs here, and then the callback posts itself as a Runnable, so the
                // rows change in run on mHandler's thread.
                chats.addAll(buildChats());
                mHandler.post(this);
            }

            @Override
            public void run() {
                rows.clear();
                rows.addAll(chats);
                // Pinned rows are added before the sort, so they are ordered by their mLastMsgTime
                // along with the conversations.
                addSpecialChats(rows);
                Collections.sort(rows, new Comparator<ImChatBean>() {
                    @Override
                    public int compare(ImChatBean a, ImChatBean b) {
                        // Sorts by descending time: rows with times 300, 0 and 500 end up as 500,
                        // 300, 0. Rows with no message (time 0) go last.
                        return Long.compare(b.mLastMsgTime, a.mLastMsgTime);
                    }
                });
                adapter.notifyDataSetChanged();
                notifyLaunchDataCompleted(refresh, true);
            }
        });
    }

    private ArrayList<ImChatBean> buildChats() {
        ArrayList<ImChatBean> chats = new ArrayList<ImChatBean>();
        // Signed out, there are no conversation rows, so the list holds only the pinned rows.
        if (!ChatAccountHelper.isLoggedIn()) {
            return chats;
        }
        for (Conversation c : JMessageClient.getConversationList()) {
            ImChatBean bean = new ImChatBean();
            if (c.getType() == ConversationType.group) {
                // The title is the group's locally saved name. If group 42 has not been saved yet,
                // the title is "42".
                bean.mGroupId = ((GroupInfo) c.getTargetInfo()).getGroupID();
                ImGroupBean g = ChatDbHelper.getGroup(bean.mGroupId);
                bean.mTitleName = g != null ? g.mGroupName : String.valueOf(bean.mGroupId);
            } else {
                // The peer's uid is parsed from the IM user name. Name and avatar come from the
                // local user table; otherwise the raw IM user name and no avatar are used.
                bean.mTargetUid = ChatAccountHelper.parseUid(((UserInfo) c.getTargetInfo()).getUserName());
                UserAdapterBean u = UserDbHelper.getUser(bean.mTargetUid);
                bean.mTitleName = u != null ? u.mUserName : ((UserInfo) c.getTargetInfo()).getUserName();
                bean.mAvatar = u != null ? u.mAvatar : "";
            }
            // A conversation with no message gets empty text, time 0 and no shown time.
            Message m = c.getLatestMessage();
            bean.mUnReadNumber = c.getUnReadMsgCnt();
            bean.mLastMsgContent = m == null ? "" : ChatHelper.getText(m);
            bean.mLastMsgTime = m == null ? 0 : m.getCreateTime();
            bean.mLastMsgShowTime = m == null ? "" : DateFormatUtils.formatTime(bean.mLastMsgTime);
            chats.add(bean);
        }
        return chats;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for list headers, which would otherwise shift positions
        // against rows. Header items are not ImChatBean, so clicks on them are ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ImChatBean)) {
            return;
        }
        ImChatBean bean = (ImChatBean) item;
        if (bean.mIsSpecialChat) {
            onSpecialItemSelected(bean.mSpecialId);
            return;
        }
        Intent intent = new Intent(this, MessageListActivity.class);
        // A nonzero mGroupId marks a group row. The extra keys match the ones
        // AbstractMessageListActivity.onCreate reads.
        if (bean.mGroupId != 0) {
            intent.putExtra("extra_longGroupId", bean.mGroupId);
            intent.putExtra("extra_stringGroupName", bean.mTitleName);
        } else {
            intent.putExtra("extra_longUid", bean.mTargetUid);
        }
        startActivity(intent);
    }

    /**
     * Each of these events rebuilds the whole list through refresh.
     */
    public void onEventMainThread(ConversationRefreshEvent event) {
        refresh();
    }

    public void onEventMainThread(MessageEvent event) {
        refresh();
    }

    public void onEventMainThread(LoginStateEvent event) {
        refresh();
    }

    public void onEventMainThread(GroupUpdateEvent event) {
        refresh();
    }

    public void onEventMainThread(ConversationEvent event) {
        refresh();
    }
}
