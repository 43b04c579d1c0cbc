/*
 * Shows search results in tabs, each tab being a child activity (people, buyers, sellers,
 * products), under a shared search box. onCreate reads the launch flags and, when the people tab
 * is off, hides the first tab view and moves tabs 2–4 into slots 1–3. This is why getTabCount and
 * the createTabNIntent methods map slot numbers differently depending on addPeopleTab. Every tab
 * intent is built by createTabIntent. It copies keyword, city and industry from the current child,
 * then either starts the target child or pushes those values into the running one and asks it to
 * refresh. submitSearch sends a typed query to whichever child is current.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractSDRAndProductParentActivity;
import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.friend.DialogListeners;

import java.lang.reflect.Method;

/**
 * 复合搜索结果界面(供求和商品)
 */
public class CompoundSDRAndProductSearchResultActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {
    /** 搜索关键字 */
    private String keyword;
    /**
     * City option carried between tabs; it is only set by syncFromCurrentActivity, stays null
     * until then, and is sent to children as extra_optionCity.
     */
    private String optionCity;
    /** 选择的行业类型 */
    private IndustryUniteCode industryUnionCode;

    /**
     * Container of the search box and button; hidden at start when hiddenInput is set, and also
     * hidden by hideHeader.
     */
    private View headView;
    private EditText inputEdit;
    private ImageView clearImage;
    private Button searchButton;
    private TextView searchText;
    /**
     * Used to hide the soft keyboard after a search is submitted and each time a tab intent is
     * built.
     */
    private InputMethodManager inputMethodManager;

    /** 当前标签页 */
    private int currentTab;

    /** 是否隐藏供求搜索框 */
    private boolean hiddenInput = false;
    /**
     * When true there are four tabs with people first and the keyword shown in the navigation bar;
     * when false, three tabs starting with buyers.
     */
    private boolean addPeopleTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化控制变量
        hiddenInput = getIntent().getBooleanExtra("extra_hiddenInput", hiddenInput);
        addPeopleTab = getIntent().getBooleanExtra("extra_addPeopleTab", addPeopleTab);

        super.setContentView(R.layout.compound_sdr_and_product_search_result_tab_view_ios_style);
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This text view belongs to the navigation bar's root view, not to the content layout, and
        // is only made visible when the people tab is shown.
        searchText = (TextView) getNavigationBarHelper().rootView.findViewById(R.id.search_text);

        keyword = getIntent().getStringExtra("extra_keyword");
        // Normalised to an empty string so that initSearchHeader can call keyword.length() without
        // a null check.
        if (keyword == null) keyword = "";

        // These tab view fields are inherited and must be assigned before initTabViews runs.
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        tabView3 = findViewById(R.id.tab3);
        tabView4 = findViewById(R.id.tab4);

        initTabViews();

        if (addPeopleTab) {
            searchText.setVisibility(View.VISIBLE);
            searchText.setText(keyword);
            getNavigationBarHelper().titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        else {
            // 隐藏人脉页签，其余页签依次前移
            searchText.setVisibility(View.GONE);
            // Example without the people tab: after the shift, slot 1 holds the old second view
            // (buyers), slot 2 the third (sellers) and slot 3 the fourth (products), matching
            // createTab1Intent to createTab3Intent. tabView4 and tabIndicator4 keep their old
            // references, but getTabCount reports only three tabs.
            tabView1.setVisibility(View.GONE);
            tabView1 = tabView2;
            tabIndicator1 = tabIndicator2;
            tabView2 = tabView3;
            tabIndicator2 = tabIndicator3;
            tabView3 = tabView4;
            tabIndicator3 = tabIndicator4;
        }

        // Must run after keyword has been normalised, because it places the cursor at
        // keyword.length().
        initSearchHeader();
    }

    @Override
    protected int getTabCount() {
        // Must stay consistent with the slot mapping in onCreate and createTab4Intent, which
        // returns null when this is 3.
        return addPeopleTab ? 4 : 3;
    }

    /**
     * Copies keyword, city and industry from the current child into this host. It does nothing if
     * there is no child or the child is not an AbstractSDRAndProductParentActivity. A product
     * child never supplies the industry, so its value cannot overwrite the one the other tabs
     * share.
     */
    private final void syncFromCurrentActivity() {
        // 同步选项
        final Activity currentActivity = getCurrentActivity();
        if ((currentActivity != null) && (currentActivity instanceof AbstractSDRAndProductParentActivity)) {
            final AbstractSDRAndProductParentActivity curActivity = (AbstractSDRAndProductParentActivity) currentActivity;
            keyword = curActivity.keyword;
            optionCity = curActivity.optionCity;

            // 仅非商品页同步行业
            if (!(currentActivity instanceof SearchProductInnerListActivity)) {
                industryUnionCode = curActivity.industryUniteCode;
            }
        }
    }

    /**
     * Always returns the intent it builds, whether or not the child was already running.
     * isResumeCall, together with the current tab, decides whether an unchanged child is forced to
     * refresh.
     */
    private final Intent createTabIntent(Class<?> clazz, boolean isResumeCall) {
        // 同步选项
        syncFromCurrentActivity();

        // The product tab receives no industry extra, and industry changes are not checked for it.
        boolean forProductActivity = (clazz == SearchProductInnerListActivity.class);
        boolean optionsChanged = false;

        // 设置所有go to spec activity都需要用到的选项
        final Intent intent = new Intent(this, clazz);
        intent.putExtra("extra_keyword", keyword);
        intent.putExtra("extra_optionCity", optionCity);
        if (!forProductActivity) {
            // The cast picks the putExtra(String, Parcelable) overload. A non-null
            // IndustryUniteCode that is not Parcelable would throw ClassCastException here; null
            // passes through.
            intent.putExtra("extra_optionIndustryUnionCode", (Parcelable) industryUnionCode);
        }

        // A new child reads these extras when it starts. An already running child is instead
        // updated field by field in the else branch.
        if (!isTabActivityCreated(intent)) {
            startTabActivity(intent);
        }
        else {
            // 同步选项
            final String classNameKey = intent.getComponent().getClassName();
            // The child is looked up by its class name as the LocalActivityManager id. The
            // unchecked cast requires every tab class to extend
            // AbstractSDRAndProductParentActivity, or a ClassCastException follows.
            final AbstractSDRAndProductParentActivity curActivity = (AbstractSDRAndProductParentActivity) getLocalActivityManager()
                    .getActivity(classNameKey);

            if (curActivity != null) {
                final String oldKeyword = curActivity.keyword;
                final String oldOptionCity = curActivity.optionCity;
                final IndustryUniteCode oldOptionIndustryUnionCode = curActivity.industryUniteCode;

                // 检测当前选项是否发生改变
                if (!StringUtils.isEquals(oldKeyword, keyword)) {
                    optionsChanged = true;
                    curActivity.keyword = keyword;
                }
                if (!StringUtils.isEquals(oldOptionCity, optionCity)) {
                    optionsChanged = true;
                    curActivity.optionCity = optionCity;
                }
                // 仅对非商品请求才检测行业
                if (!forProductActivity) {
                    // Industries are compared by iuCode rather than by object, with null counting
                    // as a null code. Two separate objects with the same iuCode therefore count as
                    // unchanged and cause no refresh.
                    String tempOldIuCode = (oldOptionIndustryUnionCode == null) ? null
                            : oldOptionIndustryUnionCode.iuCode;
                    String tempNewIuCode = (industryUnionCode == null) ? null : industryUnionCode.iuCode;
                    if (!StringUtils.isEquals(tempOldIuCode, tempNewIuCode)) {
                        optionsChanged = true;
                        curActivity.industryUniteCode = industryUnionCode;
                    }
                }

                // 当行业类型或城市发生改变时需要重新请求
                if (isResumeCall && currentTab == initialTabPosition) {
                    curActivity.postRefresh();
                }
                else if (optionsChanged) {
                    curActivity.postRefresh();
                }

                try {
                    // 初始化导航控件
                    final Method m = clazz.getMethod("postNavControlsInvalidate");
                    m.invoke(curActivity);
                }
                catch (Exception ex) {
                    LogUtils.printStackTrace(ex);
                }
            }
        }

        // Runs after the child's own invalidation, so within this method the host's navigation
        // widths are applied last.
        postNavControlsInvalidate();

        // 刷新或初始化搜索关键字输入框
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null && (currentActivity instanceof AbstractSDRAndProductParentActivity)) {
            String newSearchKeyword = ((AbstractSDRAndProductParentActivity) currentActivity).getSearchKeyword();
            if (newSearchKeyword == null) newSearchKeyword = "";

            // 更新值并移动游标
            inputEdit.setText(newSearchKeyword);
            inputEdit.setSelection(newSearchKeyword.length());
        }

        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }

        return intent;
    }

    @Override
    protected Intent createTab1Intent(boolean isResumeCall) {
        // With the people tab the slots are people, buyers, sellers, products; without it they are
        // buyers, sellers, products.
        return (addPeopleTab) ? createPeopleTabIntent(isResumeCall) : createBuyerTabIntent(isResumeCall);
    }

    @Override
    protected Intent createTab2Intent(boolean isResumeCall) {
        return (addPeopleTab) ? createBuyerTabIntent(isResumeCall) : createSellerTabIntent(isResumeCall);
    }

    @Override
    protected Intent createTab3Intent(boolean isResumeCall) {
        return (addPeopleTab) ? createSellerTabIntent(isResumeCall) : createProductTabIntent(isResumeCall);
    }

    @Override
    protected Intent createTab4Intent(boolean isResumeCall) {
        // Returns null when there are only three tabs.
        return (addPeopleTab) ? createProductTabIntent(isResumeCall) : null;
    }

    /**
     * Trims the input first, so "  shoes " becomes "shoes" and whitespace-only input shows the
     * empty-input toast without sending anything. A non-empty query goes to the current child's
     * search, and the keyboard is hidden even when no suitable child exists.
     */
    private final void submitSearch() {
        if (inputEdit != null) {
            String queryText = inputEdit.getText().toString().trim();
            if (StringUtils.isEmpty(queryText)) {
                Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
            }
            else {
                final Activity currentActivity = getCurrentActivity();
                if (currentActivity != null && currentActivity instanceof AbstractSDRAndProductParentActivity) {
                    ((AbstractSDRAndProductParentActivity) currentActivity).search(queryText);
                }

                if (this.inputMethodManager.isActive()) {
                    this.inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Both the keyboard's search action and the search button call submitSearch. The box is
     * pre-filled with keyword and the cursor is placed at its end.
     */
    private void initSearchHeader() {
        headView = this.findViewById(R.id.item_search_input_layout_head_view);
        searchButton = (Button) headView.findViewById(R.id.button_search);
        inputEdit = (EditText) headView.findViewById(R.id.input);
        clearImage = (ImageView) headView.findViewById(R.id.clear);
        searchButton.setVisibility(View.VISIBLE);

        // 增加搜索文本框文本变化监听器
        DialogListeners.bindClearButton(inputEdit, clearImage);

        inputEdit.setHint(R.string.hint_search_sdr_or_product);

        inputEdit.setText(keyword);
        inputEdit.setSelection(keyword.length());
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEditorAction = false;
                // Only IME_ACTION_SEARCH is consumed. Returning false for any other action leaves
                // it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CompoundSDRAndProductSearchResultActivity.this.submitSearch();
                    isEditorAction = true;
                }
                return isEditorAction;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompoundSDRAndProductSearchResultActivity.this.submitSearch();
            }
        });

        // The listeners are attached before this point, so the header still works if it is shown
        // again later. showHeader, however, never shows it while hiddenInput is set.
        if (this.hiddenInput) {
            headView.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab factory records two analytics events and then delegates to createTabIntent with its
     * child class.
     */
    private final Intent createBuyerTabIntent(boolean isResumeCall) {
        EventTracker.onEvent(getMainActivity(), "ComplexSearchBuyer", "复合搜索买家tab点击数");
        EventTracker.onEvent(getMainActivity(), "HP_Search_Buyer_v1635", "首页_综合搜索_点击买家tab");
        return createTabIntent(SearchDemandInnerListActivity.class, isResumeCall);
    }

    private final Intent createSellerTabIntent(boolean isResumeCall) {
        EventTracker.onEvent(getMainActivity(), "ComplexSearchSeller", "复合搜索卖家tab点击数");
        EventTracker.onEvent(getMainActivity(), "HP_Search_Seller_v1635", "首页_综合搜索_点击卖家tab");
        return createTabIntent(SearchSupplyInnerListActivity.class, isResumeCall);
    }

    private final Intent createProductTabIntent(boolean isResumeCall) {
        EventTracker.onEvent(getMainActivity(), "ComplexSearchProduct", "复合搜索产品tab点击数");
        EventTracker.onEvent(getMainActivity(), "HP_Search_Goods_v1635", "首页_综合搜索_点击商品tab");
        return createTabIntent(SearchProductInnerListActivity.class, isResumeCall);
    }

    private final Intent createPeopleTabIntent(boolean isResumeCall) {
        EventTracker.onEvent(getMainActivity(), "ComplexSearchBuyer", "复合搜索人脉tab点击数");
        EventTracker.onEvent(getMainActivity(), "HP_Search_Contacts_v1635", "首页_综合搜索_点击人脉tab");
        return createTabIntent(SearchPeopleInnerListActivity.class, isResumeCall);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    public final void hideHeader() {
        headView.setVisibility(View.GONE);
    }

    /**
     * Respects hiddenInput, so a header hidden at launch never reappears, whereas hideHeader hides
     * it in every case.
     */
    public final void showHeader() {
        if (!this.hiddenInput) {
            headView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCurrentTab(int tab, boolean smoothScroll) {
        super.setCurrentTab(tab, smoothScroll);
        // Stored after the super call, which is the value createTabIntent compares with
        // initialTabPosition. Any createTabIntent run during the super call still sees the
        // previous tab.
        this.currentTab = tab;
    }

    /**
     * 使导航控件无效
     */
    public final void postNavControlsInvalidate() {
        // With the people tab, the left layout and right button wrap their content, and the title
        // keeps the right-aligned gravity set in onCreate. Without it, the left layout, right
        // button and left button each get a fixed width of 100 dp converted with the screen
        // density. The title then fills the width to the right of nav_left_layout.
        getNavigationBarHelper().invalidate();
        if (addPeopleTab) {
            // 动态改变宽度
            RelativeLayout.LayoutParams leftViewParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().leftLayout.getLayoutParams();
            leftViewParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            getNavigationBarHelper().leftLayout.setLayoutParams(leftViewParams);

            leftViewParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().rightButton.getLayoutParams();
            leftViewParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            getNavigationBarHelper().rightButton.setLayoutParams(leftViewParams);
        }
        else {
            float density = getResources().getDisplayMetrics().density;
            int navLeftViewsWidth = DisplayUtil.dip2px(100.0f, density);

            // 动态改变宽度
            RelativeLayout.LayoutParams leftViewParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().leftLayout.getLayoutParams();
            leftViewParams.width = navLeftViewsWidth;
            getNavigationBarHelper().leftLayout.setLayoutParams(leftViewParams);

            leftViewParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().rightButton.getLayoutParams();
            leftViewParams.width = navLeftViewsWidth;
            getNavigationBarHelper().rightButton.setLayoutParams(leftViewParams);

            leftViewParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().leftButton.getLayoutParams();
            leftViewParams.width = navLeftViewsWidth;
            getNavigationBarHelper().leftButton.setLayoutParams(leftViewParams);

            // 动态调整标题居中
            RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().titleView.getLayoutParams();
            titleViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Adding RIGHT_OF again on later calls replaces the same rule, so repeated
            // invalidation leaves the layout unchanged.
            titleViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left_layout);
            getNavigationBarHelper().titleView.setLayoutParams(titleViewParams);
        }
    }
}
