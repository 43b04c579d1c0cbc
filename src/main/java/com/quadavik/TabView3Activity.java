/*
 * Hosts four child activities as swipeable tabs inside the base tab group: a product list, a
 * business list, a friend timeline and an industry news timeline. Each tab-intent method builds
 * its intent through buildTabIntent, which registers the intent with the group once and refreshes
 * the right-hand navigation controls for the selected tab. Results that reach the group are handed
 * on to the shown child. The second tab's badge follows the message centre and is refreshed on
 * resume and on login events.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.event.BusinessListRefreshEvent;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;
import com.bellatro.client.android.event.LoginStateEvent;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 采购商机
 *
 */
public class TabView3Activity extends
		AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	/**
	 * Tab 2's text button opens the user's own taken-business list, with the hosting activity as
	 * the intent's context.
	 */
	private final View.OnClickListener myTakeBusinessClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(getMainActivity(), MyTakeBusinessListActivity.class));
		}
	};

	/**
	 * Search box of tab 1: opens the combined search with extra_type_search set to 3 and the
	 * industry held in the static ProductLineNewActivity.selectedIUCode, then records two
	 * analytics events. The product list activities write that static code before each load, so
	 * the search follows whichever list loaded last.
	 */
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent search = new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class);
            search.putExtra("extra_type_search", 3);
            search.putExtra("extra_product_line_industry_code", ProductLineNewActivity.selectedIUCode);
            startFadeActivity(search);
            EventTracker.trackEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
            EventTracker.trackEvent(getMainActivity(), "Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
        }
    };

	/**
	 * 首页搜索, on the two timeline tabs.
	 */
	private final View.OnClickListener indexSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(getMainActivity(), IndexSearchAllActivity.class));
		}
	};


	/**
	 * Unread count on the second tab, plus a red dot for when only hints are pending;
	 * refreshMessageBadge sets both.
	 */
	@ViewInject(R.id.tab2_number)
	private TextView tabNumberText;

	@ViewInject(R.id.red_point_2)
	private View redPointView;
	private int currentTab;


    /**
     * Adds the intent to the group's tab intents only when hasTabIntent finds no equal one, so
     * building a tab again never registers it twice. The navigation bar is refreshed on every
     * call, so the right-hand controls follow whichever tab is selected at that moment.
     */
    private Intent buildTabIntent(Class<?> subActivityClass, boolean hint) {
        Intent intent = new Intent(this, subActivityClass);
        if(!hasTabIntent(intent)) {
            addTabIntent(intent);
        }
        postNavControlsInvalidate();
        return intent;
    }

    @Override
    public Intent getFirstTabIntent(boolean hint) {
        return buildTabIntent(ProductLineNewActivity.class, hint);
    }

    @Override
    public void onTabSelected(int tabIndex, boolean forceSelect) {
        super.onTabSelected(tabIndex, forceSelect);
        currentTab = tabIndex;
    }

    @Override
    protected int getTabCount() {
        // Four tabs, served by the first to fourth tab intent methods.
        return 4;
    }

    @Override
    protected Intent getSecondTabIntent(boolean hint) {
        // Posted each time this tab's intent is requested, so subscribers to
        // BusinessListRefreshEvent can reload the business list.
        EventBus.getDefault().post(new BusinessListRefreshEvent());// 通知刷新商机列表
        return buildTabIntent(TakeBusinessListActivity.class, hint);
    }

    @Override
    protected Intent getThirdTabIntent(boolean hint) {
        return buildTabIntent(FriendTimelineListActivity.class, hint);
    }

    @Override
    protected Intent getFourthTabIntent(boolean hint) {
        return buildTabIntent(IndustryNewsTimeLineActivity.class, hint);
    }

    /**
     * The number shows only for a count above 0. The red dot shows only when the count is 0 or
     * less and the hint count is above 0. Example: count 0 with 3 hints hides the number and shows
     * the dot; count 2 shows "2" and hides the dot.
     */
    public final void refreshMessageBadge() {
        int unReadCount = getMessageCentre().getNewTakeBusinessCount();
        tabNumberText.setText(String.valueOf(unReadCount));
        tabNumberText.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);

        redPointView.setVisibility(unReadCount > 0 || getMessageCentre().getNewTakeBusinessHintCount() <= 0 ? View.GONE : View.VISIBLE);
    }

	@Override
	public Activity getMainActivity() {
		return getParent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request 212 carries an industry code in result_industryUnionCode, which
		// goes to whichever timeline child is shown; any other child ignores it.
		if(requestCode==212 && resultCode==RESULT_OK){
			String industryUnionCode = data.getStringExtra("result_industryUnionCode");
			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof FriendTimelineListActivity) {
				FriendTimelineListActivity activity = (FriendTimelineListActivity) currentActivity;
				activity.setIndustryUnionCode(industryUnionCode);
			} else if (currentActivity instanceof IndustryNewsTimeLineActivity) {
				IndustryNewsTimeLineActivity activity = (IndustryNewsTimeLineActivity) currentActivity;
				activity.changeIndustry(industryUnionCode);
			}
		}

		// Every result, whatever its code, is also passed on when the shown child is a purchase
		// publishing screen or a product line list, because this group receives the result rather
		// than the child.
		Activity currentActivity = getCurrentActivity();
		if (currentActivity instanceof PublishPurchaseActivity) {
			PublishPurchaseActivity publishPurchaseActivity = (PublishPurchaseActivity) currentActivity;
			publishPurchaseActivity.onActivityResult(requestCode, resultCode, data);
		} else if (currentActivity instanceof ProductLineNewActivity) {
			ProductLineNewActivity activity = (ProductLineNewActivity) currentActivity;
			activity.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so the base class can already find its
		// views. The four tab views must be assigned before initTabs() is called.
		super.setContentView(R.layout.tab_view_3_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);
        firstTabView = findViewById(R.id.tab1);
        secondTabView = findViewById(R.id.tab2);
        thirdTabView = findViewById(R.id.tab3);
        fourthTabView = findViewById(R.id.tab4);
        initTabs();
    }

    /**
     * 收到事件后刷新消息角标
     *
     * @param event 事件
     */
    public void onEventMainThread(LoginStateEvent event) {
        // The event bus runs this method on the main thread, so the badge views can be changed
        // directly; a null event does nothing.
        if(event != null) {
            refreshMessageBadge();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the group returns to the front, the right-hand controls are rebuilt for the
		// current tab and the badge counts are read again.
		postNavControlsInvalidate();
		refreshMessageBadge();
	}

    /**
     * Tab indices are 1-based: tab 1 gets the search icon, tab 2 a text button, tabs 3 and 4 the
     * search icon of the home search. Any other index leaves the bar unchanged.
     */
    public final void postNavControlsInvalidate() {
        switch (selectedTabIndex) {
            case 1:
            case 3:
            case 4:
                // The text layout is INVISIBLE rather than GONE, so it keeps its space while the
                // image button shows; only the click listener differs between tab 1 and tabs 3 and
                // 4.
                getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.INVISIBLE);
                getNavigationBarHelper().rightImageButtonLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightExtraButton.setVisibility(View.GONE);
                final ImageView searchButton = getNavigationBarHelper().rightImageButton;
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setImageResource(R.drawable.nav_control_search_2);
                searchButton.setOnClickListener(selectedTabIndex == 1 ? searchClickListener : indexSearchClickListener);
                break;
            case 2:
                // Mirror of the case above: the image layout keeps its space while hidden, and the
                // text button, labelled from a string resource, opens the taken-business list.
                getNavigationBarHelper().rightImageButtonLayout.setVisibility(View.INVISIBLE);
                getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightExtraTextButton.setVisibility(View.GONE);
                getNavigationBarHelper().rightTextButton.setText(R.string.text_my_purchasing_item_info20);
                getNavigationBarHelper().rightTextButton.setOnClickListener(myTakeBusinessClickListener);
                break;
            default:
                break;
        }
    }
}
