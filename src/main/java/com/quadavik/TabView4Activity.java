/*
 * Hosts four management child activities as tabs inside the base tab group: supply and demand,
 * items for sale, the user's purchases and taken business. Each tab-intent method goes through
 * buildTabIntent, which registers the intent with the group once and refreshes the navigation bar.
 * Every tab hides both the right-hand image layout and the text button layout, so this group shows
 * no right-hand navigation controls.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;

/**
 * 需求供应管理
 *
 */
public class TabView4Activity extends
                AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

    /**
     * Adds the intent to the group's tab intents only when hasTabIntent finds no equal one, so
     * repeated builds never register a tab twice, then refreshes the navigation bar for the
     * selected tab.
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
    protected Intent getFirstTabIntent(boolean hint) {
        return buildTabIntent(MySupplyDemandActivity.class, hint);
    }

    @Override
    public void onTabSelected(int index, boolean forceSelect) {
        super.onTabSelected(index, forceSelect);
    }

    @Override
    protected int getTabCount() {
        return 4;
    }

    @Override
    protected Intent getSecondTabIntent(boolean hint) {
        return buildTabIntent(MyWantSaleActivity.class, hint);
    }

    @Override
    protected Intent getThirdTabIntent(boolean hint) {
        return buildTabIntent(MyPurchaseListActivity.class, hint);
    }

    @Override
    protected Intent getFourthTabIntent(boolean hint) {
        return buildTabIntent(MyTakeBusinessListActivity.class, hint);
    }

	@Override
	public Activity getMainActivity() {
		return getParent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base handles the result first. The result is then forwarded only when the shown
		// child is a TakeBusinessListActivity; other children get nothing from here.
		super.onActivityResult(requestCode, resultCode, data);
		Activity currentActivity = getCurrentActivity();
		if (currentActivity instanceof TakeBusinessListActivity) {
			((TakeBusinessListActivity) currentActivity).onActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and the four tab views must be assigned
		// before initTabs() is called.
		super.setContentView(R.layout.tab_view_4_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);
        firstTabView = findViewById(R.id.tab1);
        secondTabView = findViewById(R.id.tab2);
        thirdTabView = findViewById(R.id.tab3);
        fourthTabView = findViewById(R.id.tab4);
        initTabs();
    }

    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		postNavControlsInvalidate();
	}

    public final void postNavControlsInvalidate() {
        // All four tabs hide both right-hand layouts with GONE, so no space is kept for them; any
        // other index leaves the bar as it is.
        switch (selectedTabIndex) {
            case 1:
                getNavigationBarHelper().rightImageButtonLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.GONE);
                break;
            case 2:
                getNavigationBarHelper().rightImageButtonLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.GONE);
                break;
            case 3:
                getNavigationBarHelper().rightImageButtonLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.GONE);
                break;
            case 4:
                getNavigationBarHelper().rightImageButtonLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightTextButtonLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
