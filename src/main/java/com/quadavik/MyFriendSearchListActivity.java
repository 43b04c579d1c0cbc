/*
 * Searches the current user's friends in a local database while the user types. onCreate works out
 * the per-user table name and connects the cursor adapter to the list. Each text change trims the
 * input and calls queryFriends, which gives the adapter a new cursor and closes the old one.
 * FriendChangeEvent re-runs the query and sets hasDeleted, which finish returns to the caller.
 * loadData is empty and load-more and pull-to-refresh are off, so only the search input and friend
 * events change the list.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.event.FriendChangeEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.CursorUserAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractCursorListActivity;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.friend.DialogListeners;

/**
 * 我的好友搜索
 */
public class MyFriendSearchListActivity extends AbstractCursorListActivity {

    private TextView emptyView;

    private EditText searchInput;
    private Button searchButton;
    private ImageView clearButton;

    /** 输入法管理器 */
    private InputMethodManager inputMethodManager;
    private String keyword;
    private CursorUserAdapter friendAdapter;

    /**
     * 本轮对我的好友做了删除操作吗？
     */
    private boolean hasDeleted;

    /**
     * 是否已搜索，主要用于事件追踪
     */
    private boolean hasSearched = false;

    private String tableName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The table name is specific to the current user id and is worked out before
        // super.onCreate runs.
        tableName = AdapterBeanDao.getTableName(UserAdapterBean.class, getCurrentUser().uid);
        setContentView(R.layout.myfriends_search);
        super.onCreate(savedInstanceState);

        emptyView = (TextView) findViewById(R.id.empty_no_data);
        searchInput = (EditText) findViewById(R.id.input);
        clearButton = (ImageView)findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(hideKeyboardListener);
        // The adapter starts with the base class's cursor field; it is replaced on the first
        // query.
        friendAdapter = new CursorUserAdapter(this, cursor, true);
        friendAdapter.userClickListener = getActivityHelper().userClickListener;
        friendAdapter.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
        setListAdapter(friendAdapter);
        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
        getListView().setOnScrollListener(scrollListener);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 搜索框hint
        searchInput.setHint(R.string.hint_search_of_my_friends);
        setupSearchInput();

        // 清空按钮监听
        DialogListeners.bindClearButton(searchInput, clearButton, new TextWatcher[0]);
        getNavigationBarHelper().titleView.setText(R.string.text_search);
        getNavigationBarHelper().setupDefaultButtons();
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        /*
         * 在我的好友页面搜索好友事件
         */
        if (hasSearched) {
            // The tracking event fires at most once per screen, and only if a non-empty keyword
            // was typed at some point.
            EventTracker.trackEvent(getMainActivity(), "ActionSearchPeople");
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The result is set on every finish, so the caller always gets the flag, false when
        // nothing changed.
        setResult(Activity.RESULT_OK, new Intent().putExtra("result_HasDelete", hasDeleted));
        super.finish();
    }

    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        }
    };

    private void setupSearchInput() {
        // The button is hidden because the search runs on each keystroke; the keyboard's search
        // action only closes the keyboard.
        searchButton.setVisibility(View.GONE);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimming means input made only of spaces counts as empty and clears the list.
                keyword = s.toString().trim();
                queryFriends();
                // 这里使用简单方式显示emptyView
                emptyView.setVisibility(friendAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotEmpty(keyword)) {
                    hasSearched = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 查询我的好友，更新列表
     */
    private final void queryFriends() {
        // The previous cursor is closed only after the adapter has switched away from it.
        Cursor oldCursor = cursor;

        // An empty keyword gives the adapter a null cursor but leaves the cursor field pointing at
        // the cursor that gets closed below.
        if (keyword == null || keyword.length() == 0) {
            friendAdapter.changeCursor(null);
        } else {
            // 查询条件“搜索全局词汇”
            cursor = database.query(tableName, null, "mViewType = ? AND mSearchGlobalWord like ?", 
                    new String[] { String.valueOf(0), "%" + keyword + "%" }, null, null,
                    "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC");
            friendAdapter.changeCursor(cursor);
        }

        // The isClosed check skips a cursor that is already closed, which happens after an empty
        // keyword leaves a closed cursor in the field.
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    public String getDatabaseName() {
        return "myfriends.db";
    }

    /**
     * 去掉缓存和网络读取更多数据
     */
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    /**
     * 界面不需要下拉更新
     */
    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 1;
    }

    @Override
    protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
        return false;
    }

    /**
     * The base class's load step has nothing to do here, because the list is filled only by
     * queryFriends.
     */
    @Override
    public void loadData(boolean isRefreshing) {

    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change in scroll state hides the keyboard, whether scrolling starts or stops.
            getActivityHelper().hideSoftInput((View) null);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            
        }
    };
    /*
     * 好友变动事件处理
     */
    public void onEventMainThread(FriendChangeEvent event) {
        // Null events and events whose isChanged is false are ignored.
        if (event != null && event.isChanged) {
            // A uid of 0 or -1 skips the per-friend update, but the flag and the new query below
            // still happen.
            if (event.uid != 0L && event.uid != -1L) {
                getCurrentUser().updateFriend(event.uid);
            }
            // The flag is set for every changed event, whatever kind of change it was.
            hasDeleted = true;
            // 更新界面
            queryFriends();

        }
    }
}
