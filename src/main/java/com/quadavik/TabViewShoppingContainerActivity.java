/*
 * Runs a tab group of up to four shopping tabs, each one an activity started with an industry code
 * taken from the multi-app config. onCreate loads the codes and inflates the layout. It then binds
 * the tab, publish and header views and calls updateIndustryTabs to show and title as many tabs as
 * there are codes. Each getTabNIntent goes through createTabIntent, which attaches the code at the
 * matching index and registers the intent once. The header's right image button is rebound to
 * search on every resume and every tab intent built, and search reads the industry code of
 * whichever tab is current.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.friend.DialogListeners;

import java.util.ArrayList;

public class TabViewShoppingContainerActivity extends AbstractViewPagerShoppingTabViewActivityGroup {

    public View publishProductView;
    protected View publishTipsView;

    private LinearLayout subnavLayout;

    private int currentTabIndex;

    /**
     * Shared by getTabCount, createTabIntent and updateIndustryTabs: index i holds the code for
     * tab i + 1. It starts empty, so the tab count is 0 until onCreate replaces it with the config
     * list.
     */
    private ArrayList<String> productIndustryCodes = new ArrayList<String>();

    /**
     * Starts the product editor from the hosting activity (getMainActivity returns the parent) and
     * then logs an analytics event for the click.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getMainActivity(), ProductEditActivityV2.class));
            EventTracker.onEvent(getMainActivity(), "MyBusiness_ProductClick_V173", "我的生意_浏览商品_点击发布商品");
        }
    };

    /**
     * Reads the visible tab's industry code when the button is clicked, so search starts
     * with whatever industry is selected at that moment.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent searchIntent = new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class);
            searchIntent.putExtra("extra_type_search", 3);
            Activity currentTab = getCurrentActivity();
            // A missing current tab or a tab without an intent leaves industryCode null, which
            // sends the lookup to the fallback below.
            String industryCode = currentTab != null && currentTab.getIntent() != null
                    ? currentTab.getIntent().getStringExtra("extra_industry_code") : null;
            if (industryCode != null) {
                searchIntent.putExtra("extra_product_line_industry_code", industryCode);
            } else {
                // The fallback is a static field on ProductLineNewActivity, so it holds whatever
                // value was last stored there by any instance.
                searchIntent.putExtra("extra_product_line_industry_code", ProductLineNewActivity.selectedIUCode);
            }
            startFadeActivity(searchIntent);
            EventTracker.onEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
            EventTracker.onEvent(getMainActivity(), "Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
        }
    };

    /**
     * Picks the code by comparing class names, e.g. TabViewShoppingActivity3 gets
     * productIndustryCodes.get(2). The list must hold at least that index plus one entries, or get
     * throws IndexOutOfBoundsException. Any other class gets an intent with no industry code.
     */
    private Intent createTabIntent(Class<?> tabClass, boolean stopPrevActivity) {
        Intent tabIntent = new Intent(this, tabClass);
        if (tabClass.getName().equals(TabViewShoppingActivity1.class.getName())) {
            tabIntent.putExtra("extra_industry_code", productIndustryCodes.get(0));
        } else if (tabClass.getName().equals(TabViewShoppingActivity2.class.getName())) {
            tabIntent.putExtra("extra_industry_code", productIndustryCodes.get(1));
        } else if (tabClass.getName().equals(TabViewShoppingActivity3.class.getName())) {
            tabIntent.putExtra("extra_industry_code", productIndustryCodes.get(2));
        } else if (tabClass.getName().equals(TabViewShoppingActivity4.class.getName())) {
            tabIntent.putExtra("extra_industry_code", productIndustryCodes.get(3));
        }
        // The intent is added only if the group does not already report containing it, so asking
        // for the same tab again does not register it twice.
        if (!containsTabIntent(tabIntent)) {
            addTabIntent(tabIntent);
        }
        // Rebinds the header buttons each time a tab intent is built, so the search button and its
        // listener are set after every tab request, not only on resume.
        postNavControlsInvalidate();
        return tabIntent;
    }

    /**
     * Reloads codes and names from the config and, for one to four codes, shows the
     * sub-navigation, hides tabs past the count and titles each visible tab. For example, with two
     * codes and names ["A", ""], tab 1 reads "A", tab 2 takes its name from the lookup of code 1,
     * and tabs 3 and 4 are gone. With zero codes nothing changes. With more than four the bar is
     * shown but no title is set.
     */
    private void updateIndustryTabs() {

        // Replacing the field here also changes what getTabCount and createTabIntent see from now
        // on.
        productIndustryCodes = MultiAppConfigInfo.getProductIUCodeArray();
        int tabsCount = productIndustryCodes.size();

        // The names list may be shorter than the codes list, so each name below is read only after
        // a size check.
        ArrayList<String> names = MultiAppConfigInfo.getProductIUCodeNameArray();

        if (tabsCount > 0) {
            subnavLayout.setVisibility(View.VISIBLE);
            switch (tabsCount) {
            case 1:
                tab2View.setVisibility(View.GONE);
                tab3View.setVisibility(View.GONE);
                tab4View.setVisibility(View.GONE);

                if (names.size() > 0 && StringUtils.isNotEmpty(names.get(0))) {
                    tab1TitleView.setText(names.get(0));
                } else {
                    // Falls back to the industry constant's name when the configured name is
                    // missing or empty.
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(0));
                    // A code with no matching constant gives an empty title instead of failing on
                    // a null.
                    tab1TitleView.setText(iuc == null ? "" : iuc.name);
                }
                break;
            case 2:
                tab3View.setVisibility(View.GONE);
                tab4View.setVisibility(View.GONE);
                if (names.size() > 0 && StringUtils.isNotEmpty(names.get(0))) {
                    tab1TitleView.setText(names.get(0));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(0));
                    tab1TitleView.setText(iuc == null ? "" : iuc.name);
                }
                if (names.size() > 1 && StringUtils.isNotEmpty(names.get(1))) {
                    tab2TitleView.setText(names.get(1));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(1));
                    tab2TitleView.setText(iuc == null ? "" : iuc.name);
                }
                break;
            case 3:
                tab4View.setVisibility(View.GONE);
                if (names.size() > 0 && StringUtils.isNotEmpty(names.get(0))) {
                    tab1TitleView.setText(names.get(0));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(0));
                    tab1TitleView.setText(iuc == null ? "" : iuc.name);
                }
                if (names.size() > 1 && StringUtils.isNotEmpty(names.get(1))) {
                    tab2TitleView.setText(names.get(1));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(1));
                    tab2TitleView.setText(iuc == null ? "" : iuc.name);
                }
                if (names.size() > 2 && StringUtils.isNotEmpty(names.get(2))) {
                    tab3TitleView.setText(names.get(2));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(2));
                    tab3TitleView.setText(iuc == null ? "" : iuc.name);
                }
                break;
            case 4:
                if (names.size() > 0 && StringUtils.isNotEmpty(names.get(0))) {
                    tab1TitleView.setText(names.get(0));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(0));
                    tab1TitleView.setText(iuc == null ? "" : iuc.name);
                }
                if (names.size() > 1 && StringUtils.isNotEmpty(names.get(1))) {
                    tab2TitleView.setText(names.get(1));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(1));
                    tab2TitleView.setText(iuc == null ? "" : iuc.name);
                }
                if (names.size() > 2 && StringUtils.isNotEmpty(names.get(2))) {
                    tab3TitleView.setText(names.get(2));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(2));
                    tab3TitleView.setText(iuc == null ? "" : iuc.name);
                }
                if (names.size() > 3 && StringUtils.isNotEmpty(names.get(3))) {
                    tab4TitleView.setText(names.get(3));
                } else {
                    IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes
                            .get(3));
                    tab4TitleView.setText(iuc == null ? "" : iuc.name);
                }
                break;
            }
        }
    }

    @Override
    public Intent getTab1Intent(boolean stopPrevActivity) {
        return createTabIntent(TabViewShoppingActivity1.class, stopPrevActivity);
    }

    @Override
    public void selectTab(int tabIndex, boolean clickTab) {
        super.selectTab(tabIndex, clickTab);
        currentTabIndex = tabIndex;
    }

    @Override
    protected int getTabCount() {
        return productIndustryCodes.size();
    }

    @Override
    protected Intent getTab2Intent(boolean stopPrevActivity) {
        return createTabIntent(TabViewShoppingActivity2.class, stopPrevActivity);
    }

    @Override
    protected Intent getTab3Intent(boolean stopPrevActivity) {
        return createTabIntent(TabViewShoppingActivity3.class, stopPrevActivity);
    }

    @Override
    protected Intent getTab4Intent(boolean stopPrevActivity) {
        return createTabIntent(TabViewShoppingActivity4.class, stopPrevActivity);
    }

    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tabs' requests are started through this group (AbstractBaseActivity), so their
        // results are handed on to the current tab, as TabView3Activity does.
        if (getCurrentActivity() instanceof ProductLineNewActivity) {
            ((ProductLineNewActivity) getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Loaded before super.onCreate so that getTabCount already matches the config if the base
        // class asks for it during creation.
        productIndustryCodes = MultiAppConfigInfo.getProductIUCodeArray();

        super.setContentView(R.layout.tab_view_shopping_ios_white_style_in_lable_title);
        super.onCreate(savedInstanceState);

        subnavLayout = (LinearLayout) findViewById(R.id.subnav_layout);
        // INVISIBLE keeps the bar's space. It is made visible only when updateIndustryTabs finds
        // at least one code.
        subnavLayout.setVisibility(View.INVISIBLE);

        tab1View = findViewById(R.id.tab1);
        tab2View = findViewById(R.id.tab2);
        tab3View = findViewById(R.id.tab3);
        tab4View = findViewById(R.id.tab4);

        // Runs after the four tab views are looked up, so it works on the bound views.
        initTabViews();
        publishProductView = findViewById(R.id.publish_product);
        publishTipsView = findViewById(R.id.publish_tips);
        // The tips view starts hidden and is then passed to the decorator.
        publishTipsView.setVisibility(View.GONE);
        DialogListeners.decorateView(publishTipsView);
        

        publishProductView.setOnClickListener(publishClickListener);
        // The header's left text opens the product yellow pages.
        getNavigationBarHelper().leftTextButton.setText(R.string.text_product_yellow_page);
        getNavigationBarHelper().leftTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getMainActivity(), ProductYellowPageActivity.class));
            }
        });

        // Titles are set last, after every tab view and title view has been bound.
        updateIndustryTabs();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header buttons are reapplied on each resume. Tabs are rebuilt only while no codes are
        // loaded, e.g. when the config was empty at creation and has since been filled.
        postNavControlsInvalidate();
        if (productIndustryCodes.isEmpty()) {
            updateIndustryTabs();
        }

    }

    /**
     * Hides the right text button and extra view, shows the left button, and turns the right image
     * button into a search icon bound to searchClickListener.
     */
    public final void postNavControlsInvalidate() {
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightExtraView.setVisibility(View.GONE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_search_2);
        getNavigationBarHelper().rightImageButton.setOnClickListener(searchClickListener);

    }
}
