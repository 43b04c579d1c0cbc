/*
 * The industry timeline screen: the friend timeline list with timeline type 0. Every event handler
 * here only forwards to the same handler in FriendTimelineListActivity and changes no behaviour.
 * The home news feed applies industry-change events whose sender is this class's name.
 */
package com.quadavik.app.timeline;

import com.quadavik.event.ActivityTargetEvent;
import com.quadavik.event.CloseEvent;
import com.quadavik.event.IndustryChangedEvent;
import com.quadavik.event.PersonIndustryChangedEvent;
import com.quadavik.event.TimelineRefreshEvent;
import com.quadavik.event.TimelineUpdateEvent;

/**
 * 行业动态
 */
public class IndustryTimelineActivity extends FriendTimelineListActivity {

	@Override
	protected int getTimelineType() {
		// Selects the industry variant of the shared timeline; the rest of the list behaviour
		// comes from FriendTimelineListActivity.
		return 0;
	}


	@Override
	public void onEventMainThread(TimelineUpdateEvent event) {
		super.onEventMainThread(event);
	}


	@Override
	public void onEventMainThread(TimelineRefreshEvent event) {
		super.onEventMainThread(event);
	}


	@Override
	public void onEventMainThread(IndustryChangedEvent event) {
		super.onEventMainThread(event);
	}


	@Override
	public void onEventMainThread(CloseEvent event) {
		super.onEventMainThread(event);
	}


	@Override
	public void onEventMainThread(ActivityTargetEvent event) {
		super.onEventMainThread(event);
	}

	/**
	 * 监听个人中心行业变化
	 */
	@Override
	public void onEventMainThread(PersonIndustryChangedEvent event) {
		super.onEventMainThread(event);
	}
	
}
