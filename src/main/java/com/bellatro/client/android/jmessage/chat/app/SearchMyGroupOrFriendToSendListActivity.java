/*
 * Filters, as the user types, the groups handed over by the previous screen and the contacts
 * stored locally, and shows the matches under two section rows in the inherited list. onCreate
 * wires the search box and copies the group list from the intent extra into myGroups2. Each text
 * change stores the trimmed text in mKeyword and calls searchLocal, which rebuilds the adapter
 * from scratch. Server loading, paging and the refresh header are switched off by the overrides,
 * so the list holds only what searchLocal puts in it. Scrolling hides the soft keyboard.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.db.ContactsDbHelper;
import com.quadavik.event.CloseEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索要发送到的好友(我的人脉)和群聊
 */
public class SearchMyGroupOrFriendToSendListActivity extends ChooseMyGroupOrFriendToSendListActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.input)
    private AutoCompleteTextView searchInput;

    @ViewInject(R.id.clear)
    private ImageView clearButton;
    
    @ViewInject(R.id.button_search)
    private Button searchButton;

    /**
     * Trimmed text of searchInput, set just before every searchLocal call; when empty, searchLocal
     * leaves the list cleared.
     */
    private String mKeyword;

    /**
     * Groups passed in by the launching activity; searched by name in searchLocal, then cleared
     * and set to null in onDestroy.
     */
    private ArrayList<ImGroupBean> myGroups2 = new ArrayList<ImGroupBean>();

    @Override
    public int getHeaderLayoutId() {
        return R.layout.listview_contain_item_search_input_layout_head_view;
    }

    /**
     * Overridden with an empty body, so nothing runs for it here; the header views are set up in
     * initSearchViews instead.
     */
    @Override
    protected void initSearchHeader() {

    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 1;
    }

    @Override
    protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
        return false;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    /**
     * Left empty because results come only from searchLocal; nothing is fetched when the list asks
     * for data.
     */
    @Override
    public void loadData(boolean forceFirstPage) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleView.setText(R.string.text_send_to_chat_friend_or_group);
        DialogListeners.bindClearButton(searchInput, clearButton, new TextWatcher[0]);
        initSearchViews();
        setOnScrollListener(this);

        // 接收上个activity的参数
        Intent intent = getIntent();
        // Only the groups passed under this key are searched; no fresh group list is loaded on
        // this screen.
        myGroups2.addAll((ArrayList<ImGroupBean>) intent.getSerializableExtra("extra_arrayListMyAllGroupsData"));
    }

    private void initSearchViews() {
        searchInput.setHint(com.quadavik.R.string.hint_search_myfriend_or_mygroup);
        searchButton.setVisibility(View.GONE);//隐藏掉搜索按钮
        // 设置点击键盘中的搜索按钮时事件
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard when the IME search key is pressed; returning false leaves
                // the editor action unconsumed.
                if (getActivityHelper().getInputMethodManager().isActive()) {
                    getActivityHelper().getInputMethodManager().hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }

        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Runs on every keystroke, so results update live and the hidden search button is
                // not needed.
                mKeyword = sequence.toString().trim();
                searchLocal();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Clears the adapter, then for a non-empty keyword adds a group section and a contact section,
     * each headed by a title row. Group matching uses String.contains on the group name, so it is
     * a case-sensitive substring test. Example: keyword "ab", groups "abc" and "xyz", no matching
     * contacts gives two rows, the group title and "abc".
     */
    private void searchLocal() {
        adapter.clearItems();
        if (StringUtils.isNotEmpty(mKeyword)) {

            // 1. 在已经加入的群聊中，查询
            ArrayList groups = new ArrayList<ImGroupBean>();
            for (ImGroupBean g : myGroups2) {
                if (g.getGroupName().contains(mKeyword)) {
                    groups.add(g);
                }
            }
            if (!groups.isEmpty()) {

                // A title row is added only when its section has at least one match, so an empty
                // section shows no heading.
                adapter.addItem(new UserAdapterBean("加入的群聊", 1));
                adapter.addItems(groups);
            }

            // 2. 在我的人脉中，查询
            List<UserAdapterBean> beans = ContactsDbHelper.searchContacts(getCurrentUser().getUid(), 0, Integer.MAX_VALUE,
                    mKeyword);
            if (!beans.isEmpty()) {

                adapter.addItem(new UserAdapterBean("我的人脉", 1));
                adapter.addItems(beans);

            }
        }
        // Also runs for an empty keyword, so the cleared list is redrawn; true goes in both flag
        // positions, where other screens pass the refresh flag and whether the page was empty.
        adapter.notifyDataSetChanged();
        notifyLaunchDataCompleted(true, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state, including the start of a scroll, hides the keyboard so it
        // does not cover the results.
        getActivityHelper().hideSoftInput((View) null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onEventMainThread(final CloseEvent closeEvent) {
        // 调用父类的方法
        super.onEventMainThread(closeEvent);

    }

    @Override
    public void onEventMainThread(final GroupUpdateEvent groupUpdateEvent) {
        super.onEventMainThread(groupUpdateEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, myGroups2 is null, so searchLocal must not run once the activity is
        // destroyed.
        if (myGroups2 != null && !myGroups2.isEmpty()) {
            myGroups2.clear();
            myGroups2 = null;
        }
    }

}
