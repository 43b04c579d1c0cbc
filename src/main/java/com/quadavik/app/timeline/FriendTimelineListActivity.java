/*
 * Extends the user timeline into a friends' timeline (getTimelineType 1) or, in a subclass
 * returning 0, an industry timeline. onCreate picks the industry code, title and publish button,
 * and in friends mode adds two header rows; loadData reuses the parent's TimelineCallback. Event
 * handlers keep industryUnionCode in step with other screens. setIndustryUnionCode stores a new
 * code, posts IndustryChangedEvent and TimelineIndustryEvent with this class's name as sender,
 * then refreshes. The IndustryChangedEvent handler skips events sent under its own class name and
 * codes it already shows, so screens do not echo each other forever.
 */
package com.quadavik.app.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.quadavik.MainActivity;
import com.quadavik.PublishDailyDynamicActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentNoticeActivity;
import com.quadavik.event.ActivityTargetEvent;
import com.quadavik.event.CloseEvent;
import com.quadavik.event.DynamicPublishedEvent;
import com.quadavik.event.IndustryChangedEvent;
import com.quadavik.event.PersonIndustryChangedEvent;
import com.quadavik.event.TimelineIndustryEvent;
import com.quadavik.event.TimelineRefreshEvent;
import com.quadavik.event.TimelineUpdateEvent;

import cn.jpush.im.android.eventbus.EventBus;

/**
 * The friends' timeline (type 1) or, for getTimelineType() 0, the timeline of one industry
 * (MainActivity.currentIndustryUnionCode, else my industry). The title bar's button publishes a
 * daily dynamic; a publish or an update event refreshes the list. The friends' timeline heads its
 * list with the industry timeline and the comment notices.
 */
public class FriendTimelineListActivity extends UserTimelineListActivity {

    protected String industryUnionCode;

    /**
     * 1 = friends, 0 = industry; the value also picks the title, the publish extra, the header
     * rows and the code sent in loadData.
     */
    protected int getTimelineType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty shared MainActivity code wins; otherwise the user's own industry code is
        // used.
        industryUnionCode = !TextUtils.isEmpty(MainActivity.currentIndustryUnionCode) ? MainActivity.currentIndustryUnionCode
                : getCurrentUser().personIUCode;
        getNavigationBarHelper().titleText.setText(getTimelineType() == 0 ? R.string.text_industry_timeline : R.string.text_friend_timeline);
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is true in friends mode and false for the industry timeline.
                startActivity(new Intent(FriendTimelineListActivity.this, PublishDailyDynamicActivity.class)
                        .putExtra("extra_is_friendtimelinelist_come", getTimelineType() != 0));
            }
        });
        // Only the friends' timeline gets header rows, linking to the industry timeline and the
        // comment notices.
        if (getTimelineType() == 1) {
            addHeaderRow(R.string.text_industry_timeline, IndustryTimelineActivity.class);
            addHeaderRow(R.string.text_comment_notice, TrendCommentNoticeActivity.class);
        }
    }

    /** A list header row that opens screen. */
    private void addHeaderRow(int textId, final Class<?> screen) {
        TextView row = new TextView(this);
        // setPadding takes raw pixels, so the row has 20 px on each side whatever the screen
        // density.
        row.setPadding(20, 20, 20, 20);
        row.setText(textId);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendTimelineListActivity.this, screen));
            }
        });
        getListView().addHeaderView(row);
    }

    @Override
    public void loadData(boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        // Type 0 sends the industry code and other types an empty code; the uid argument is 0,
        // unlike the parent's request, which sends a user's uid.
        getAppService().getTimeline(getTimelineType(), getTimelineType() == 0 ? industryUnionCode : "", 0, getPage(isRefresh),
                new TimelineCallback(isRefresh));
    }

    /** Shows the timeline of another industry and tells the other industry screens. */
    public void setIndustryUnionCode(String iuCode) {
        // An empty or unchanged code returns at once, so no events go out and no refresh runs;
        // this also stops a change that comes back as an event from being re-sent.
        if (TextUtils.isEmpty(iuCode) || iuCode.equals(industryUnionCode)) return;
        industryUnionCode = iuCode;
        EventBus.getDefault().post(new IndustryChangedEvent(FriendTimelineListActivity.class.getName(), iuCode));
        EventBus.getDefault().post(new TimelineIndustryEvent(FriendTimelineListActivity.class.getName(), iuCode, 0));
        postRefresh();
    }

    public void onEventMainThread(TimelineUpdateEvent event) {
        postRefresh();
    }

    public void onEventMainThread(TimelineRefreshEvent event) {
        postRefresh();
    }

    public void onEventMainThread(DynamicPublishedEvent event) {
        postRefresh();
    }

    public void onEventMainThread(IndustryChangedEvent event) {
        // Only the industry mode follows. It takes the new code quietly: unlike
        // setIndustryUnionCode, it posts no events of its own.
        if (getTimelineType() == 0 && !getClass().getName().equals(event.senderClassName) && !TextUtils.isEmpty(event.iuCode)
                && !event.iuCode.equals(industryUnionCode)) {
            industryUnionCode = event.iuCode;
            postRefresh();
        }
    }

    /** A chooser closed with this screen as target and an industry as result. */
    public void onEventMainThread(CloseEvent event) {
        // Identity check, so only a chooser opened for this very instance changes its industry.
        if (event.target == this && event.result instanceof IndustryUniteCode) {
            setIndustryUnionCode(((IndustryUniteCode) event.result).iuCode);
        }
    }

    public void onEventMainThread(ActivityTargetEvent event) {
        // An exact class match, so a subclass instance ignores events aimed at
        // FriendTimelineListActivity, and the reverse.
        if (event.targetClass == getClass()) postRefresh();
    }

    public void onEventMainThread(PersonIndustryChangedEvent event) {
        // Goes through setIndustryUnionCode, so a change to the person's industry is also sent on
        // to the other industry screens.
        if (getTimelineType() == 0) setIndustryUnionCode(event.iuCode);
    }
}
