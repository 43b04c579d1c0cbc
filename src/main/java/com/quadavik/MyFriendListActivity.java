/*
 * Shows the signed-in user's friends as a cursor-backed list read from a per-user table in a local
 * database, next to a list of industry filters whose counts come from a GROUP BY query on the same
 * table. Picking an industry (members only) swaps the main list's cursor through invalidateCursor.
 * Friend-change and friend-loaded bus events call refreshCursor, which re-queries the list and
 * then recounts the industries. A collapsible header of shortcut cells sits above the list and is
 * folded or unfolded by vertical swipes. A separate friend-list request only fills the avatars on
 * the visitors cell. The layout and the extra header cells depend on whether the screen is
 * embedded in a tab or opened from the chat list.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.BizAdapterBeanDao;
import com.quadavik.event.FriendChangeEvent;
import com.quadavik.event.FriendListLoadedEvent;
import com.quadavik.event.UserListEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.CursorUserAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractCursorListActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.RequestService;
import com.bellatro.client.android.view.CellView;
import com.bellatro.client.android.view.MReLativeLayout;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的脉友列表Activity
 *
 */
public class MyFriendListActivity extends AbstractCursorListActivity {
    /**
     * Log tag for the timing messages written by invalidateCursor.
     */
    public final static String TAG = MyFriendListActivity.class.getName();

    /**
     * isIncludeInTab comes from an intent extra and selects the tab layout and header cells;
     * isActivityOutside only decides in onResume whether a back button is shown.
     */
    private boolean isIncludeInTab, isActivityOutside = false;

    /**
     * Industry the current mCursor was queried with: -1 means all industries and 0 is what the
     * no-category row yields. Saved in onSaveInstanceState and restored in onCreate.
     */
    private int industryId = -1;

    /**
     * Maps uid to avatar URL from the last parsed friend page. A LinkedHashMap keeps the server's
     * order when the avatars are drawn on the visitors cell.
     */
    private LinkedHashMap<Long, String> avatarMap = new LinkedHashMap<Long, String>();

    /**
     * Hidden in onCreate, but initSearchBar still wires its letter listener to the friend adapter.
     */
    private PinyinSideBar sideBar;

    /**
     * Shared database helper that reports sync state and last sync time; loadData starts its sync.
     */
    private BizAdapterBeanDao friendDbHelper;
    @ViewInject(R.id.cell_view)
    private CellView cellView;
    @ViewInject(R.id.m_re_layout)
    private MReLativeLayout slideLayout;
    @ViewInject(R.id.ln_list)
    private LinearLayout listLayout;
    @ViewInject(R.id.top_head_views)
    private ViewGroup topHeadViews;
    @ViewInject(R.id.item_head_view_at_my_friends_is_apply)
    private View applyHeadView;

    /**
     * Per-user table name derived from the uid. Both the friend query and the industry count query
     * read from it, so it must be set before IndustryListAdapter2 is built.
     */
    private String tableName;

    /**
     * 行业分类列表适配器
     */
    IndustryListAdapter2 industryAdapter;

    /**
     * 好友适配器
     */
    protected CursorUserAdapter friendAdapter;

    /**
     * Class name of the launching screen, read from an intent extra; only compared against
     * ChatListActivity.
     */
    private String parentActivityClassName;

    @ViewInject(R.id.exchange_number)
    private TextView exchangeNumberText;

    /**
     * True only when the launching screen is ChatListActivity; then the tab layout is used but the
     * navigation title is left alone.
     */
    private boolean isFromChatList = false;
    /**
     * Remembered from loadData and handed to notifyLaunchDataCompleted when the
     * FriendListLoadedEvent arrives.
     */
    private boolean isRefreshing;

    @Override
    public String getDatabaseName() {
        return "myfriends.db";
    }

    /**
     * Animates slideLayout by the header's current height with a duration argument of 500. The
     * height is read at call time, so before layout it can be 0.
     */
    void setTopHeadExpanded(boolean isExpanded) {
        if (isExpanded) {
            slideLayout.expand(topHeadViews.getHeight(), 500);
        } else {
            slideLayout.collapse(topHeadViews.getHeight(), 500);
        }
    }

    // 初始化适配布局
    private void adjustBottomMargin() {
        // Finds the header height by trying the measured height, then the laid-out height, then a
        // fresh measure. A value of 1 or less counts as not yet known.
        int topViewHeight = topHeadViews.getMeasuredHeight();
        if (topViewHeight <= 1) {
            topViewHeight = topHeadViews.getHeight();
        }

        if (topViewHeight <= 1) {
            // Measuring with unspecified specs lets the header report its natural height even
            // before the first layout pass.
            topHeadViews.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            topViewHeight = topHeadViews.getMeasuredHeight();
            if (topViewHeight <= 1) {
                topViewHeight = topHeadViews.getHeight();
            }
        }

        // Gives the list a negative bottom margin equal to the header height, e.g. a 300px header
        // gives bottomMargin -300. The cast requires listLayout to sit in a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        lp.bottomMargin = -topViewHeight;
        listLayout.setLayoutParams(lp);
    }

    /**
     * Returns at once when either view was not injected. Otherwise the apply header starts hidden
     * and is shown and made clickable only in tab or chat-list mode.
     */
    private final void setupApplyHeader() {
        if (applyHeadView == null || exchangeNumberText == null) {
            return;
        }

        applyHeadView.setVisibility(View.GONE);
        if (isIncludeInTab || isFromChatList) {
            applyHeadView.setVisibility(View.VISIBLE);
            applyHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.onEvent(getMainActivity(),
                            "Click_xiaoxi_renmaiqingqiu",
                            "消息内添加人脉请求点击");
                    EventTracker.onEvent(getMainActivity(),
                            "HP_MessageCenter_AddRequest_v1635",
                            "首页_消息中心_查看加人请求");


                    // When the check returns false, the tracking event and the jump to the pending
                    // card-exchange list run right here. Otherwise they are only handed to the
                    // check as the Runnable, so whether they happen depends on it.
                    if (!UpgradeInfos.checkUpgradeInPushCardExchangeMessage(getMainActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // 名片交换请求
                            EventTracker.onEvent(getMainActivity(),
                                    "TabbarDeckFunc",
                                    "消息内交换名片点击");

                            // 跳转到待处理名片交换页面
                            startActivity(new Intent(getMainActivity(), CardExchangeReqeustMessageListActivity.class));
                        }
                    })) {
                        // 名片交换请求
                        EventTracker.onEvent(getMainActivity(),
                                "TabbarDeckFunc",
                                "消息内交换名片点击");

                        // 跳转到待处理名片交换页面
                        startActivity(new Intent(getMainActivity(), CardExchangeReqeustMessageListActivity.class));
                    }


                }
            });

            // 列表滑动时折叠或展开头部
            getListView().setOnTouchListener(slideTouchListener);
        }
    }

    /**
     * A count of 0 hides the badge instead of showing "0".
     */
    private final void updateMessageBadge() {
        if (exchangeNumberText != null) {
            int num = getMessageCentre().getCardExchangeRequestCount();
            exchangeNumberText.setText(String.valueOf(num));
            if (num > 0) {
                exchangeNumberText.setVisibility(View.VISIBLE);
            } else {
                exchangeNumberText.setVisibility(View.GONE);
            }
        }

        // The visitor red dot is only updated when no card-exchange requests are pending; while
        // some are, it keeps its previous state.
        if (getMessageCentre().getCardExchangeRequestCount() <= 0) {
            // Uses the static visitor counter kept on MainActivity.
            cellView.setVisitorRed(MainActivity.newVisitorCount > 0);
        }
    }

    /* (non-Javadoc)
     * @see com.bellatro.client.android.app.AbstractCursorListActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The extras and table name are read before the layout is set. sideBar
        // is looked up before initSearchBar uses it. friendAdapter exists before initSearchBar
        // builds its letter index and before IndustryListAdapter2, whose constructor writes the
        // adapter's industry-list flag.
        int listViewFirstVisiblePosition = -1;
        if (savedInstanceState != null) {
            // Falls back to the current field value (-1) when the key is absent. Both keys are
            // removed before the bundle reaches super.onCreate below.
            industryId = savedInstanceState.getInt("bundle_industryId", industryId);
            listViewFirstVisiblePosition = savedInstanceState.getInt("bundle_listViewFirstVisiblePosition", -1);

            savedInstanceState.remove("bundle_industryId");
            savedInstanceState.remove("bundle_listViewFirstVisiblePosition");
        }

        // 获取数据
        parentActivityClassName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
        isIncludeInTab = getIntent().getBooleanExtra("extra_includeInTab2", false);
        isActivityOutside = getIntent().getBooleanExtra("extra_activityOutSide", isActivityOutside);
        // A null parent name gives false here, since equals is called on the non-null class name.
        isFromChatList = ChatListActivity.class.getName().equals(parentActivityClassName);

        tableName = BizAdapterBeanDao.getTableName(getCurrentUser().uid);
        friendDbHelper = BizAdapterBeanDao.getInstance(getMainActivity());
        // Tab and chat-list mode use the myfriends layout; every other launch uses
        // myfriends_outside.
        setContentView(isIncludeInTab || isFromChatList ? R.layout.myfriends : R.layout.myfriends_outside);
        super.onCreate(savedInstanceState);

        // 隐藏侧边栏
        sideBar = (PinyinSideBar) findViewById(R.id.side_bar);

        sideBar.setVisibility(View.GONE);

        // While a sync runs, or above 5000 friends, mCursor is not queried here. The list is then
        // filled later, when invalidateCursor takes its mCursor == null branch after a
        // FriendChangeEvent or FriendListLoadedEvent.
        if (friendDbHelper.isSyncing() || getCurrentUser().getFriendCount() > 5000) {
            // 正在同步或脉友超过5000人时不直接读取Cursor
        } else {
            // 直接读取 CURSOR
            mCursor = BizAdapterBeanDao.queryFriends(mDatabase, tableName, industryId);
        }

        friendAdapter = new CursorUserAdapter(this, mCursor, true);
        friendAdapter.mSourceType = 15;
        friendAdapter.mOnUserClickListener = getActivityHelper().mOnUserClickListener;
        friendAdapter.mOnChatClickListener = getJMessageChatActivityHelper().mOnChatClickListener;
        friendAdapter.mOnActionClickListener = getActivityHelper().mOnActionClickListener;
        // Runs after the adapter exists and before it is attached, so the header's touch listener
        // lands on the same list view.
        setupApplyHeader();
        setListAdapter(friendAdapter);
        getListView().setOnItemClickListener(getActivityHelper().mOnUserItemClickListener);
        getListView().setOnItemLongClickListener(getActivityHelper().mOnUserItemLongClickListener);


        // Needs friendAdapter and sideBar, which are both set above.
        initSearchBar();
        // 初始化布局
        industryAdapter = new IndustryListAdapter2();
        cellView.setCellTitle("谁看过我");
        cellView.setArrowVisible(true);
        cellView.setCellIcon(R.drawable.icon_shuikanguowo);

        // Inflated with attachToRoot false and then added by hand as the last child of the header.
        topHeadViews.addView(getLayoutInflater().inflate(R.layout.reg_line, topHeadViews, false));


        cellView.setOnClickListener(visitorClickListener);
        // The extra shortcut cells are bound only in tab or chat-list mode, the same condition
        // that chose the myfriends layout.
        if (isIncludeInTab || isFromChatList) {
            bindHeadCell(R.id.cell_may_know, "可能认识", new Intent(getMainActivity(), MayKnowUserListActivity.class));
            bindHeadCell(R.id.cell_daily_recommend, "每日推荐", new Intent(getMainActivity(), DailyRecommendUserListActivity.class));
            bindHeadCell(R.id.cell_join_cast, "新加入", new Intent(getMainActivity(), JoinCastListActivity.class));
            bindHeadCell(R.id.cell_industry_recommend, "新人推荐", new Intent(getMainActivity(), IndustryRecommendHomeListActivity.class));
            bindHeadCell(R.id.cell_hot_groups, "热门群聊", new Intent(getMainActivity(), HotGroupsListActivity.class));
            // Opens the same search screen as the navigation button, with extra_type_search 1 here
            // and 2 there.
            bindHeadCell(R.id.cell_search_groups, "找群", new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class).putExtra("extra_type_search", 1));
            bindHeadCell(R.id.cell_create_group, "创建群", new Intent(getMainActivity(), CreateGroupInfoActivity.class));
            bindHeadCell(R.id.cell_group_apply, "入群申请", new Intent(getMainActivity(), GroupApplyMemberListActivity.class));
        }
        getNavigationBarHelper().rightButton.setText(R.string.text_search);
        getNavigationBarHelper().rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class).putExtra("extra_type_search", 2));
            }
        });

        // This request only feeds avatars to the visitors cell; the list itself comes from the
        // local table.
        requestFriendList();

        // 恢复保存的第一个可见的Item，避免数据刷新后定位回第一条
        if (listViewFirstVisiblePosition > 0) {
            getListView().setSelection(listViewFirstVisiblePosition);
        }
        // Run last, after the reg_line view and cells are in place, so the measured header height
        // includes them.
        adjustBottomMargin();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        // Returns the grandparent activity when there is one, else the parent, else this. When the
        // screen is nested two levels deep in activity hosts, dialogs, toasts, intents and
        // tracking use the outermost activity.
        Activity result = getParent();
        if (result != null && result.getParent() != null) {
            return result.getParent();
        }

        return (result != null) ? result : this;
    }

    /**
     * Row 0 is "all", rows 1..n are the first-level industries that have friends, and an optional
     * last row is the no-category bucket. For example, 3 industries plus 5 uncategorised friends
     * give 5 rows: 0 all, 1 to 3 industries, 4 no category.
     */
    class IndustryListAdapter2 extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Binds itself to the industry list view and loads data immediately, so it must be built
         * after setContentView, tableName and friendAdapter.
         */
        IndustryListAdapter2() {
            industryListView = (ListView) findViewById(R.id.industry_list);
            industryListView.setOnTouchListener(slideTouchListener);
            industryListView.setAdapter(this);
            industryListView.setOnItemClickListener(this);
            refresh();
        }

        /**
         * Count cursor created on the first loadCounts, requeried on later calls, and closed in
         * onDestroy.
         */
        Cursor cursor;
        /**
         * Friend count per industry code; only codes above 0 are stored.
         */
        public final SparseIntArray industryCounts = new SparseIntArray();
        /**
         * totalCount is the sum of all industry counts plus the uncategorised ones; loadCounts
         * overwrites it after counting.
         */
        public int totalCount = 0, noCategoryCount = 0;
        final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();

        /**
         * Number of industries plus one for the "all" row; the no-category row is added separately
         * in getCount.
         */
        int itemCount;
        ListView industryListView;

        /**
         * Keeps the fixed order of the first-level industry collection, but drops industries that
         * have no entry in industryCounts, so loadCounts must run first.
         */
        private void loadIndustries() {
            industries.clear();
            for (IndustryUniteCode industry : UserIndustryConstant.getFirstIndustryCollection()) {
                if (industryCounts.indexOfKey(Integer.valueOf(industry.iuCode)) >= 0) {
                    industries.add(industry);
                }
            }
            // 计算Item数
            itemCount = industries.size();
            itemCount++;
        }

        /**
         * Shifts by one for the "all" row. It returns null for row 0 and for the no-category row,
         * which sits past the end of industries.
         */
        public IndustryUniteCode getIndustryAt(int position) {
            position--;
            return position >= 0 && position < industries.size() ? industries.get(position) : null;
        }

        public void loadCounts() {
            // Counts only rows whose mViewType is 0, giving one result row per mIndustry value.
            String sql = "SELECT mIndustry, COUNT(*) FROM " + getTableName() + " WHERE mViewType = 0 GROUP BY mIndustry";

            if (cursor == null) {
                cursor = mDatabase.rawQuery(sql, null);
            } else {
                cursor.requery();
            }

            industryCounts.clear();
            noCategoryCount = 0;
            totalCount = getCurrentUser().getFriendCount();// TODO 考虑脉友，脉友组，转让给别人等
            // Industry 0 sets noCategoryCount, positive codes go into industryCounts, and negative
            // codes are ignored. For example, rows (0,5), (12,30), (-1,2) give noCategoryCount 5
            // and industryCounts {12:30}.
            while (cursor.moveToNext()) {
                int industry = cursor.getInt(0);
                int count = cursor.getInt(1);

                if (industry == 0) {
                    noCategoryCount = count;
                }

                if (industry > 0) {
                    industryCounts.put(industry, count);
                }
            }
            // Replaces the friend count read above with the counted total, e.g. 30 + 5 = 35 in the
            // example.
            totalCount = sumCounts();
        }

        /**
         * Row 0 maps to -1 (all) and industry rows map to their code. Any row getIndustryAt cannot
         * resolve, which is the no-category row, maps to 0.
         */
        public int getIndustryIdAt(int position) {
            if (position == 0) {
                return -1;
            }

            IndustryUniteCode industry = getIndustryAt(position);
            return industry != null ? Integer.valueOf(industry.iuCode).intValue() : 0;
        }


        /**
         * Counts are loaded before industries because loadIndustries filters by industryCounts.
         */
        public void refresh() {
            loadCounts();
            loadIndustries();

            // Shown when there are more than 100 friends, or when a member has at least one. For
            // example, a non-member with 80 friends sees no industry list, while a member with 1
            // friend does.
            industryListView.setVisibility(totalCount > 100 || (getCurrentUser().member > 0 && totalCount > 0) ? View.VISIBLE : View.GONE);

            industryListView.invalidateViews();
            // Lets the friend adapter know whether the industry column is beside it.
            friendAdapter.mIsIndustryListVisible = industryListView.getVisibility() == View.VISIBLE;
        }

        /**
         * Reapplies the visibility rule to the last loaded counts without querying. The main list
         * is redrawn because its rows depend on mIsIndustryListVisible.
         */
        public void refreshVisibility() {
            industryListView.setVisibility(totalCount > 100 || (getCurrentUser().member > 0 && totalCount > 0) ? View.VISIBLE : View.GONE);
            friendAdapter.mIsIndustryListVisible = industryListView.getVisibility() == View.VISIBLE;
            getListView().invalidateViews();
        }

        public final int sumCounts() {
            int count = 0;
            for (int i = 0; i < industryCounts.size(); i++) {
                count += industryCounts.valueAt(i);
            }

            return count + noCategoryCount;
        }

        @Override
        public int getCount() {
            int count = itemCount;
            // Adds the trailing no-category row only when uncategorised friends exist.
            if (noCategoryCount > 0) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getIndustryAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list3, null);

                holder.topLine = (ImageView) convertView.findViewById(R.id.top_line);
                holder.titleText = (TextView) convertView.findViewById(R.id.text);
                holder.bottomLine = (ImageView) convertView.findViewById(R.id.bottom_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may have been hidden by the null-item branch below, so visibility is
            // reset on every bind.
            convertView.setVisibility(View.VISIBLE);

            String text = "";
            if (position == 0) {
                text = getString(R.string.text_all) + "(" + totalCount + ")";
                holder.titleText.setText(text);
            } else if (noCategoryCount > 0 && position == getCount() - 1) {
                text = getString(R.string.text_no_category) + "(" + noCategoryCount + ")";
                holder.titleText.setText(text);
            } else {
                IndustryUniteCode itemData = getIndustryAt(position);
                if (itemData != null) {
                    final String fullText, nameText, countText;
                    nameText = itemData.name;
                    countText = "(" + industryCounts.get(Integer.valueOf(itemData.iuCode).intValue()) + ")";
                    fullText = nameText + countText;

                    // Usable text width is 110dp minus the horizontal padding. For example, at
                    // density 2 with 10px padding on each side it is 220 - 20 = 200px.
                    final int textMaxWidth = DisplayUtil.dip2px(110, getResources().getDisplayMetrics().density) - holder.titleText.getPaddingLeft() - holder.titleText.getPaddingRight(),
                            fullTextWidth, nameTextWidth, countTextWidth;

                    TextPaint paint = holder.titleText.getPaint();
                    nameTextWidth = (int) paint.measureText(nameText);
                    countTextWidth = (int) paint.measureText(countText);
                    fullTextWidth = (int) paint.measureText(fullText);

                    // 名称本身超过一行
                    if (nameTextWidth > textMaxWidth) {
                        // 名称末行放不下数量时，数量换行显示
                        if (nameTextWidth % textMaxWidth + countTextWidth > textMaxWidth) {
                            holder.titleText.setText(nameText + "\n" + countText);
                        } else {
                            holder.titleText.setText(fullText);
                        }
                    } else if (fullTextWidth > textMaxWidth) {
                        holder.titleText.setText(nameText + "\n" + countText);
                    } else {
                        holder.titleText.setText(fullText);
                    }
                } else {
                    // A row with no industry behind it shows a loading text and is hidden.
                    holder.titleText.setText(R.string.text_loading);
                    convertView.setVisibility(View.GONE);
                }
            }

            // The selected row gets the highlight colour and a white background; every other row
            // gets a grey text colour and the list background drawable.
            holder.titleText.setTextColor(
                    selectedPosition == position ?
                            getResources().getColor(R.color.trend_name_color) : Color.rgb(80, 80, 80));
            convertView.setBackgroundResource(
                    selectedPosition == position ?
                            R.color.white : R.drawable.item_product_yellow_page_list3_background);

            // 上下划线
            holder.topLine.setBackgroundColor(0);
            holder.bottomLine.setBackgroundColor(0);
            if (selectedPosition == position) {
                final int color = Color.rgb(199, 199, 199);
                holder.topLine.setBackgroundColor(color);
                holder.bottomLine.setBackgroundColor(color);
            }
            return convertView;
        }

        /**
         * Row index of the highlighted filter, not an industry code. It starts at 0 (all), and
         * invalidateCursor(-1) resets it to 0.
         */
        int selectedPosition = 0;

        private class ViewHolder {
            ImageView topLine;
            TextView titleText;
            ImageView bottomLine;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int industryId = getIndustryIdAt(position);
            if (industryId > 0) {
                EventTracker.onEvent(getMainActivity(),
                        "industryMemberClick",
                        "行业分类总得点击数");

                EventTracker.onEvent(getMainActivity(),
                        "SC_MyContacts_IndustryClick_v1635",
                        "搜人脉_我的人脉_点击行业切换");
            }

            // Non-members always get the membership dialog and the list is left unchanged, even
            // for the "all" row.
            if (getCurrentUser().member <= 0) {
                if (industryId > 0) {
                    EventTracker.onEvent(getMainActivity(),
                            "noMemberClickIndustrymemberno",
                            "非会员点击行业分类数");
                }
                // The dialog cannot be dismissed by back or outside taps, only through its two
                // buttons.
                new AlertDialog.Builder(getMainActivity())
                        .setMessage(getString(R.string.tips_friend_group_is_member_action))
                        .setPositiveButton(R.string.text_open_vip_member_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 开通VIP会员
                                getActivityHelper().openVipMember();
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, DialogListeners.DISMISS_LISTENER)
                        .setCancelable(false)
                        .show()
                        .setCanceledOnTouchOutside(false);
            } else {
                if (industryId > 0) {
                    EventTracker.onEvent(getMainActivity(),
                            "memberClickIndustrymember",
                            "会员点击行业分类数");
                }

                // 如果是会员才切换
                if (MyFriendListActivity.this.industryId != industryId) {
                    this.selectedPosition = position;
                    this.industryListView.invalidateViews();

                    // invalidateCursor swaps the list and stores the new industry in the activity
                    // field.
                    invalidateCursor(industryId);
                }
            }
        }
    }

    /**
     * 根据所有参数得到一个查询cursor,一个CursorAdapter需要并关联到一个cursor
     *
     * @param columnIndustry
     */
    public final void invalidateCursor(int columnIndustry) {
        // Passing -1 from elsewhere, as the friend-change handler does, also moves the highlight
        // back to the "all" row.
        if (columnIndustry == -1) {
            if (industryAdapter.selectedPosition != 0) {
                industryAdapter.selectedPosition = 0;
                industryAdapter.industryListView.invalidateViews();
            }
        }

        // Used only to time the log messages below.
        long beginTime = System.currentTimeMillis();
        // TODO 异步处理数据库Cursor
        if (mCursor == null) {
            mCursor = BizAdapterBeanDao.queryFriends(mDatabase, tableName, columnIndustry);
            friendAdapter.changeCursor(mCursor);
            LogUtils.i(TAG, "invalidateCursor, new cursor, change cursor use time: " + (System.currentTimeMillis() - beginTime) + "ms, industryId=" + columnIndustry);
        } else if (industryId == columnIndustry) {
            mCursor.requery();
            LogUtils.i(TAG, "invalidateCursor, cursor requery use time: " + (System.currentTimeMillis() - beginTime) + "ms, industryId=" + columnIndustry);
        } else {
            Cursor cursor = BizAdapterBeanDao.queryFriends(mDatabase, tableName, columnIndustry);
            friendAdapter.changeCursor(cursor);
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = cursor;
            LogUtils.i(TAG, "invalidateCursor, change cursor use time: " + (System.currentTimeMillis() - beginTime) + "ms, industryId=" + columnIndustry);
        }

        // Updated only after the branch choice, because the middle branch compares against the
        // previous value.
        industryId = columnIndustry;
        friendAdapter.notifyDataSetChanged();
        LogUtils.i(TAG, "invalidateCursor, notifyDataSetChanged use time: " + (System.currentTimeMillis() - beginTime) + "ms, industryId=" + columnIndustry);
        LogUtils.i(TAG, "invalidateCursor, total use time: " + (System.currentTimeMillis() - beginTime) + "ms, industryId=" + columnIndustry);
    }

    /**
     * Re-queries the list for the current filter first, then recounts the industries and reapplies
     * their visibility.
     */
    public final void refreshCursor() {
        invalidateCursor(industryId);
        industryAdapter.refresh();
    }

    /**
     * Raw JSON of the last friend page that was parsed; UserListEvent payloads equal to it are
     * skipped.
     */
    private String lastFriendJson = "";

    private void requestFriendList() {
        // 我的脉友
        ApiCallback apiCallback = new ApiCallback() {
            // Stores the JSON before parsing, so a later identical UserListEvent is ignored even
            // when parsing throws.
            public void onSuccess(JSONObject jo, RequestService.RequestInfo requestInfo) throws Exception {
                lastFriendJson = jo.toString();
                parseFriendList(lastFriendJson);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, RequestService.RequestInfo requestInfo) throws Exception {
                // 结果按JSONObject处理
                onSuccess((JSONObject) result, requestInfo);
            }
        };

        getAppService().getMyFriends(1, 20, apiCallback);
    }

    /**
     * Reads Result.userArray. An empty input or a missing or empty array returns early and keeps
     * the previous avatars. Otherwise the map is rebuilt from users with a non-empty avatar, and a
     * repeated uid keeps its first position but the later avatar.
     */
    private void parseFriendList(final String json) throws JSONException {
        if (!StringUtils.isNotEmpty(json)) {
            return;
        }

        JSONObject jo;
        jo = new JSONObject(json);
        jo = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray array = JSONUtils.getJSONArray(jo, "userArray", JSONUtils.EMPTY_JSONARRAY);
        if (!JSONUtils.isNotEmpty(array)) {
            return;
        }
        // 更新数据此处不保存数据库


        List<UserAdapterBean> userAdapterBeans = UserAdapterBean.parseList(getMainActivity(), array, false);
        avatarMap.clear();
        for (UserAdapterBean userAdapterBean : userAdapterBeans) {
            if (StringUtils.isNotEmpty(userAdapterBean.mAvatar)) {
                avatarMap.put(userAdapterBean.mUid, userAdapterBean.mAvatar);
            }
        }

        // Posted to the UI thread because the API callback can call this off the main thread; on
        // the main thread runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellView.setAvatars(avatarMap, 4);
            }
        });
    }

    @Override
    public void loadData(boolean isRefreshing) {
        // 如果是刷新加载则表现折叠面板
        this.isRefreshing = isRefreshing;
        if (this.isRefreshing) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setTopHeadExpanded(false);
                }
            });
        }

        prepareForLaunchData(this.isRefreshing);
        friendDbHelper.startSync();

        // 如果还没读取过脉友且脉友较多，则设置头部加载提示
        if (friendDbHelper.getLastSyncTime() == 0L && getCurrentUser().getFriendCount() >= 500 && mPtrFrameLayout != null) {
            TextView headerTitleView = (TextView) mPtrFrameLayout.getHeader().findViewById(R.id.ptr_classic_header_rotate_view_header_title);
            if (headerTitleView != null) {
                headerTitleView.setText(R.string.text_loading_my_friends_wait);
            }
        }
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    /**
     * 设置头部附加菜单
     */
    private void initSearchBar() {
        View searchView = findViewById(R.id.search_layout);

        TextView textView = (TextView) searchView.findViewById(R.id.search_layout_hint_text);
        textView.setText(R.string.hint_search_of_my_friends);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索处理
                if (isLoading() || friendDbHelper.isSyncing()) {
                    Toast.makeText(getMainActivity(), R.string.text_wait_for_data_load_complete, Toast.LENGTH_SHORT).show();
                } else {
                    startFadeActivity(new Intent(getMainActivity(), MyFriendSearchListActivity.class));
                }
            }
        });

        // FIXME 脉友比较多会比较卡顿，采用分页查询，侧边栏则用服务器查询
        friendAdapter.buildLetterIndex();

        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String firstCharacter) {
                int position = friendAdapter.getPositionForLetter(firstCharacter);
                // Adds the header count because list positions include header views while the
                // adapter's letter positions do not.
                getListView().setSelection(position + getListView().getHeaderViewsCount());
            }
        });

        // Replaces the hint set above when the screen is in tab or chat-list mode.
        if (isIncludeInTab || isFromChatList) {
            textView.setText(R.string.hint_search_of_my_friends_in_message_centre_tab);
        }
    }

    /**
     * A single instance is shared by the industry list and, in tab or chat-list mode, the main
     * list, so its start point and fold state are common to both. It returns false so the lists
     * still scroll.
     */
    private final View.OnTouchListener slideTouchListener = new View.OnTouchListener() {
        PointF startPoint = new PointF();
        boolean expanded = true, needExpanded = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPoint.set(event.getX(), event.getY());
                    break;
                // The finger must travel more than 50px. For example, down at y=400 and up at
                // y=470 gives offset 70 and collapses an expanded header, while y=400 to y=330
                // gives -70 and expands a collapsed one.
                case MotionEvent.ACTION_UP:
                    final float offset;
                    offset = event.getY() - startPoint.y;

                    if (offset > 50 && needExpanded) {
                        expanded = false;
                        setTopHeadExpanded(expanded);
                    } else if (offset < -50 && !needExpanded) {
                        expanded = true;
                        setTopHeadExpanded(expanded);
                    }

                    // needExpanded follows expanded after each release, so a second swipe in the
                    // same direction does nothing.
                    needExpanded = expanded;
                    break;
            }
            return false;
        }
    };

    private final View.OnClickListener visitorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            startActivity(new Intent(getMainActivity(), MyVisitorListActivity.class));
        }
    };

    /** A header cell of the contacts tab, bound like the visitors cell, that starts intent. */
    private void bindHeadCell(int id, String title, final Intent intent) {
        // The same Intent object is started on every click of this cell.
        CellView cell = (CellView) findViewById(id);
        cell.setCellTitle(title);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    /**
     * Only type 3 events are handled. Payloads that are empty or equal to the last parsed JSON are
     * skipped, and parse failures are only printed.
     */
    public void onEventMainThread(UserListEvent userListEvent) {
        // 好友关系改变
        if (userListEvent != null) {
            if (userListEvent.type == 3) {
                final String json = userListEvent.json;

                if (StringUtils.isNotEmpty(json) && !json.equals(lastFriendJson)) {
                    lastFriendJson = json;
                    try {
                        parseFriendList(lastFriendJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void onEventMainThread(FriendChangeEvent friendChangeEvent) {
        // 好友关系改变
        if (friendChangeEvent != null && friendChangeEvent.isChanged) {
            if (friendChangeEvent.uid != 0 && friendChangeEvent.uid != -1) {
                getCurrentUser().onFriendChanged(friendChangeEvent.uid);
            }

            // -1 means the change is not tied to one industry, so the current filter is simply
            // refreshed.
            if (friendChangeEvent.industryId == -1) {
                refreshCursor();
            } else {
                // 这里假定行业在切换时，直接更换列表。
                if (industryAdapter.industryCounts.get(friendChangeEvent.industryId, 0) <= 1) {
                    invalidateCursor(-1);
                    industryAdapter.refresh();
                    // 脉友总数为0时重新加载
                    if (industryAdapter.totalCount == 0) {
                        postRefresh();
                    }
                } else {
                    refreshCursor();
                }
            }
        }
    }

    public void onEventMainThread(final FriendListLoadedEvent event) {
        // Late events after the activity starts finishing are ignored.
        if (event == null || isFinishing()) {
            return;
        }

        refreshCursor();

        // 更新头部脉友数
        if (!isFromChatList && getNavigationBarHelper().mTitleView != null) {
            // The title gets the total only when it is above 0. For example, totalCount 12 appends
            // "(12)" and 0 appends nothing.
            getNavigationBarHelper().mTitleView.setText(new StringBuilder().append(getString(R.string.text_contacts)).append(industryAdapter.totalCount > 0 ? "(" + industryAdapter.totalCount + ")" : "").toString());
        }
        postNavControlsInvalidate();
        // Ends the loading state that loadData started, using the refresh flag stored there.
        notifyLaunchDataCompleted(isRefreshing, true);
    }

    public void onEventMainThread(LoginStateEvent loginStateEvent) {
        if (loginStateEvent != null) {
            updateMessageBadge();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 刷新状态
        postNavControlsInvalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新状态
        if (!isFromChatList) {
            if (getNavigationBarHelper().mTitleView != null) {
                getNavigationBarHelper().mTitleView.setText(new StringBuilder().append(getString(R.string.text_contacts)).append(industryAdapter.totalCount > 0 ? "(" + industryAdapter.totalCount + ")" : "").toString());
            }

            if (getNavigationBarHelper().mLeftButton != null) {
                if (isActivityOutside) {
                    getNavigationBarHelper().showBackButton();
                } else {
                    getNavigationBarHelper().mLeftButton.setVisibility(View.INVISIBLE);
                }
            }

            if (getNavigationBarHelper().mRightButton != null) {
                getNavigationBarHelper().setupRightButton();
            }
        }

        // 刷新状态
        postNavControlsInvalidate();

        if (industryAdapter != null) {
            // Reapplies visibility from the last counts without running a new query.
            industryAdapter.refreshVisibility();
        }
        updateMessageBadge();
    }

    @Override
    protected void onDestroy() {
        // Closes the industry count cursor before the base class tears down.
        if (industryAdapter != null && industryAdapter.cursor != null && !industryAdapter.cursor.isClosed()) {
            industryAdapter.cursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These two values are read back at the start of onCreate.
        if (outState != null) {
            outState.putInt("bundle_industryId", industryId);
            outState.putInt("bundle_listViewFirstVisiblePosition", getListView().getFirstVisiblePosition());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs only in tab mode when not opened from the chat list. It uses the tab's friends title
     * instead of the contacts title and clears any click listener on the title.
     */
    public final void postNavControlsInvalidate() {
        if (isIncludeInTab && !isFromChatList && getNavigationBarHelper().mTitleView != null) {
            getNavigationBarHelper().mTitleView.setText(new StringBuilder().append(getString(R.string.text_tab_view_2_text_friends)).append(industryAdapter.totalCount > 0 ? "(" + industryAdapter.totalCount + ")" : "").toString());
            getNavigationBarHelper().mTitleView.setOnClickListener(null);
        }
    }

    /**
     * Read by loadCounts to build its count query.
     */
    public String getTableName() {
        return tableName;
    }
}
