/*
 * Lets the user pick one of their groups or contacts and send it the custom message JSON carried
 * in the intent extra "extra_stringCustomMsgJsonBodyWithNewsArticle". A refresh loads all groups
 * from the service and one page of 20 contacts from the local DAO, then fills the adapter with a
 * section header before each non-empty part. Later pages add only contacts, loaded on a background
 * thread. Tapping a row fills a reusable confirm dialog. Confirming sends through
 * ChatAccountHelper, shows a toast, logs a statistic and posts CloseEvent(7), which this screen
 * handles by finishing. The search header opens a search screen with the same extras plus the
 * loaded groups.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.CloseEvent;
import com.quadavik.db.BizAdapterBeanDao;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ImListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.util.ImageLoader2;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.service.ApiCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择 1.我的群聊or好友 发送消息 列表页
 */
public class ChooseMyGroupOrFriendToSendListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled only on refresh and cleared before each refill. It is handed to the search screen and
     * scanned on GroupUpdateEvent.
     */
    private final ArrayList<ImGroupBean> myGroups = new ArrayList<ImGroupBean>();
    /**
     * Holds only the most recently loaded page of contacts; each load clears it before adding.
     */
    private final ArrayList<UserAdapterBean> myContacts = new ArrayList<UserAdapterBean>();

    /**
     * Contact offset is (page - 1) * 20, e.g. page 3 reads rows 40 to 59.
     */
    private int page;

    /**
     * Kept in a field because the asynchronous callbacks report completion with the value from the
     * load that started them.
     */
    private boolean refreshing;
    protected ImListAdapter adapter;


    public int getHeaderLayoutId() {
        return R.layout.listview_contain_item_search_layout_head_view;
    }

    protected void initSearchHeader() {
        View view = findViewById(R.id.search_layout);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.search_layout_hint_text);
            if (textView != null) {
                textView.setText(R.string.hint_search_myfriend_or_mygroup);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignored while loading, so the search screen never receives myGroups while it
                    // is being cleared and refilled.
                    if (isLoading()) {
                        return;
                    }
                    Intent intent = new Intent(getMainActivity(), SearchMyGroupOrFriendToSendListActivity.class);
                    // The search screen gets this screen's extras, including the message body to
                    // send, plus the current group list.
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("extra_arrayListMyAllGroupsData", myGroups);
                    startFadeActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(boolean refreshing) {
        this.refreshing = refreshing;
        page = getPage(this.refreshing);
        prepareForLaunchData(refreshing);
        if (refreshing) {
            // Page size Integer.MAX_VALUE asks for every group in one response, which is why
            // groups are never paged.
            getAppService().requestMyGroupList(page, Integer.MAX_VALUE, 1,
                    new ApiCallback() {

                        // myGroups is cleared before parsing, so an empty or missing "myGroupList"
                        // leaves no groups. Each parsed group then loads its latest message.
                        public void handleResult(ImResponse response, RequestInfo requestInfo) throws Exception {
                            JSONArray jsonArray = JSONUtils.getJSONArray(
                                    response.data, "myGroupList", null);
                            // 我的群聊
                            myGroups.clear();
                            if (JSONUtils.isNotEmpty(jsonArray)) {
                                myGroups.addAll(ImGroupBean.parseList(jsonArray, false));
                                // 设置最新一条消息
                                for (ImGroupBean bean : myGroups) {
                                    bean.loadLatestMessage(getApplicationContext());
                                }
                            }
                        }


                        @Override
                        public void onError(Exception e) {
                            notifyLaunchDataFail(e);
                        }

                        @Override
                        public void onFinish(Object obj, final RequestInfo requestInfo) throws Exception {
                            handleResult((ImResponse) obj, requestInfo);
                        }

                        // Contacts are read here, after the group request finishes, and then the
                        // callback posts itself to mHandler so all adapter changes happen in
                        // run().
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // 我的人脉
                            myContacts.clear();
                            myContacts.addAll(BizAdapterBeanDao.queryContacts(getCurrentUser().uid, (page -1) * 20,  20, null));
                            mHandler.post(this);
                        }

                        @Override
                        public void run() {
                            // 我的群聊
                            if (!myGroups.isEmpty()) {
                                // A UserAdapterBean with type 1 serves as the section title. An
                                // empty section gets no title.
                                adapter.addItem(new UserAdapterBean("加入的群聊", 1));
                                adapter.addItems(myGroups);
                            }
                            // 我的人脉
                            if (!myContacts.isEmpty()) {
                                adapter.addItem(new UserAdapterBean("我的人脉", 1));
                                adapter.addItems(myContacts);
                            }
                            adapter.notifyDataSetChanged();
                            // The "no more data" signal depends only on the contacts page, since
                            // groups arrive all at once.
                            notifyLaunchDataCompleted(ChooseMyGroupOrFriendToSendListActivity.this.refreshing, myContacts.isEmpty());
                        }

                    });
        } else {
            // Later pages skip the network and read only the next 20 contacts from the DAO off the
            // UI thread. They are then posted back to append to the adapter.
            getAppService().runOnBackstageThread(new Runnable() {

                @Override
                public void run() {
                    // 我的人脉
                    myContacts.clear();
                    myContacts.addAll(BizAdapterBeanDao.queryContacts(getCurrentUser().uid,  (page -1) * 20,  20, null));
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!myContacts.isEmpty()) {
                                // No section title here; these rows continue the contact section
                                // added on refresh.
                                adapter.addItems(myContacts);
                            }
                            adapter.notifyDataSetChanged();
                            notifyLaunchDataCompleted(ChooseMyGroupOrFriendToSendListActivity.this.refreshing, myContacts.isEmpty());
                        }

                    });
                }

            }) ;
        }
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
            // Any change of scroll state hides the soft keyboard.
            getActivityHelper().hideSoftInput((View) null);
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout with the search header is set before super.onCreate, so the base class's
        // onCreate runs with it already in place.
        super.setContentView(getHeaderLayoutId());
        super.onCreate(savedInstanceState);
        // The adapter is created after super.onCreate and used by loadData, the group update
        // handler and the item click.
        adapter = new ImListAdapter(this, getListView());
        // setting adapter
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        setOnScrollListener(scrollListener);
        initSearchHeader();

        getNavigationBarHelper().titleView.setText(R.string.text_send_to_chat_friend_or_group);
        // Tapping the title triggers the inherited refresh listener.
        getNavigationBarHelper().titleView.setOnClickListener(mRefreshOnClickListener);
        getNavigationBarHelper().initBackButton();

        // 不显示添加按钮
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myContacts != null) {
            myContacts.clear();
        }
        if (myGroups != null) {
            myGroups.clear();
        }

    }
    /**
     * 收到关闭事件时结束页面
     */
    public void onEventMainThread(CloseEvent event) {
        if (event != null && event.from == 7) {
            finish();
        }
    }

    /**
     * 群信息更新
     */
    public void onEventMainThread(GroupUpdateEvent event) {
        // Ids 0 and -1 and an empty adapter are ignored. If the updated group is in myGroups, the
        // visible rows are redrawn once and the scan stops at the first match.
        if (event == null || event.groupId == 0 || event.groupId == -1
                || adapter == null || adapter.isEmpty()) {
            return;
        }
        for (ImGroupBean bean : myGroups) {
            if (event.groupId == bean.mGroupId) {
                // 刷新群聊
                getListView().invalidateViews();
                break;
            }
        }

    }

    /**
     * Reset to 0 before each tap, then at most one of these is set. The confirm listener reads
     * them when clicked, so they always describe the latest tap.
     */
    private long selectedGroupId = 0;
    private long selectedUserId = 0;
    private Dialog sendDialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 发送确认
        if (sendDialog == null) {
            sendDialog = new Dialog(this, R.style.Theme_Dialog_Default);
            sendDialog.setContentView(R.layout.dialog_choose_mygroup_or_friend_to_send_message);
            sendDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
            sendDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
            sendDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            sendDialog.getWindow().setGravity(Gravity.CENTER);
            sendDialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendDialog.dismiss();
                }
            });
            sendDialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message body comes from the intent extra. An empty result sends nothing
                    // and produces the failure toast.
                    JSONObject content = JSONUtils.newJSONObject(getIntent().getStringExtra("extra_stringCustomMsgJsonBodyWithNewsArticle"));
                    // 发送并提示
                    if (JSONUtils.isNotEmpty(content)) {
                        ChatAccountHelper.sendCustomMessage(null, content, selectedUserId, selectedGroupId);
                    }
                    // The failure toast also appears when JMessageClient has no logged-in user,
                    // even though the send call above has already run.
                    getActivityHelper().showToast(JMessageClient.getMyInfo() == null || JSONUtils.isEmpty(content) ? R.string.text_share_failure : R.string.text_share_successfully);
                    sendDialog.dismiss();

                    // The statistic is logged only in the success case. A selected group takes
                    // precedence over a selected user.
                    if (JMessageClient.getMyInfo() != null && JSONUtils.isNotEmpty(content)) {
                        if (selectedGroupId != 0) {
                            getAppService().sendStatisticsEvent("click_news_sendgroup_success", "资讯发送群聊成功", 0, 0, 0, null, null);
                        } else if (selectedUserId != 0) {
                            getAppService().sendStatisticsEvent("click_news_sendfriend_success", "资讯发送好友成功", 0, 0, 0, null, null);
                        }
                    }
                    // Posted whatever the outcome, so the screen closes after every confirm.
                    EventBus.getDefault().post(new CloseEvent(7));
                }
            });
            ((TextView) sendDialog.findViewById(R.id.text_title)).setText(R.string.text_send_give_to);
        }
        // 头像
        SimpleDraweeView groupIcon = (SimpleDraweeView) sendDialog.findViewById(R.id.group_icon);
        // 群聊or好友名称
        TextView nameText = (TextView) sendDialog.findViewById(R.id.text_name);
        // 群聊人数
        TextView countText = (TextView) sendDialog.findViewById(R.id.text_count);

        selectedGroupId = 0;
        selectedUserId = 0;
        Object item = parent.getItemAtPosition(position);
        // For a group, its avatar URL is used if present, otherwise the cached avatar file path.
        // The member count is shown in parentheses, e.g. 12 members gives "(12)".
        if (item instanceof ImGroupBean) {
            // 点击群聊
            ImGroupBean imGroupBean = (ImGroupBean) item;
            selectedGroupId = imGroupBean.mGroupId;
            groupIcon.getHierarchy().setPlaceholderImage(R.drawable.jmessage_chat_group_avatar_default_2x);
            if (StringUtils.isNotEmpty(imGroupBean.mAvatar)) {
                ImageLoader2.displayImage(groupIcon, imGroupBean.mAvatar);
            }else{
                File tempFile = getAppService().getCacheFile(imGroupBean.getAvatarCacheName());
                ImageLoader2.displayImage(groupIcon, tempFile.getPath());
            }
            nameText.setText(imGroupBean.mGroupName);
            countText.setText("(" + imGroupBean.mMemberCount + ")");
        } else if (item instanceof UserAdapterBean) {
            // 点击好友
            UserAdapterBean userBean = (UserAdapterBean) item;
            selectedUserId = userBean.mUid;
            groupIcon.getHierarchy().setPlaceholderImage(R.drawable.user_photo);
            String avatarUrl = AvatarUrls.getAvatarUrl(userBean.mUid, userBean.mAvatar);
            ImageLoader2.displayImage(groupIcon, avatarUrl);
            nameText.setText(userBean.mUserName);
            countText.setText("");
        }

        // The dialog is shown on every tap, whatever the row type.
        sendDialog.show();
    }

}
