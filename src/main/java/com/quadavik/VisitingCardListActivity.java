/*
 * Lists the timeline entries whose event ids arrive in the launching intent as one string. The
 * title shows a count also taken from the intent, and load-more is turned off, so the list is
 * fetched whole in one request.
 */
package com.quadavik;

import android.os.Bundle;

import com.quadavik.app.timeline.UserTimelineListActivity;

/**
 * 访问名片
 *
 */
public class VisitingCardListActivity extends UserTimelineListActivity {

	private String eventIdList;
	private int eventNum;

    @Override
    protected int getActivityFinishAnimationAction() {
    	return 2;
    }

    @Override
    protected boolean isDefaultLoadMore() {
    	return false;
    }
    
    @Override
    protected boolean isNeedLoadMore() {
    	return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		eventIdList = getIntent().getStringExtra("extra_eventIDList");
		// The count defaults to -1 when absent and is only shown in the title. The request itself
		// uses only eventIdList.
		eventNum = getIntent().getIntExtra("extra_eventNUMList", -1);
		getNavigationBarHelper().titleText.setText(getString(R.string.text_visiting_card_num, eventNum));
	}

    @Override 
    public void loadData(boolean isRefresh) { 
    	prepareForLaunchData(isRefresh);
    	getAppService().getVisitingCardList(eventIdList, new TimelineCallback(isRefresh));
    }

}
