/*
 * Runs a two-tab group for comment and praise lists, with a badge showing the sum of pending
 * comments and praises. onCreate binds the badge and tab views and sets up the header. onResume
 * refreshes the badge from the message centre, and building the praise tab's intent hides it.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;
import com.bellatro.client.android.friend.DialogListeners;

public class TrendCommentNoticeActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {

    private TextView textNum;

    /**
     * Shows the total as a formatted badge, e.g. 3 comments + 2 praises gives 5. A total of zero
     * or less hides the badge.
     */
    private final void updateNoticeBadge() {

        if (getMessageCentre().getCommentCount() + getMessageCentre().getPraiseCount() > 0) {
            textNum.setVisibility(View.VISIBLE);
            int num = getMessageCentre().getCommentCount() + getMessageCentre().getPraiseCount();
            textNum.setText(DialogListeners.formatBadgeCount(num));
        } else {
            textNum.setVisibility(View.GONE);
        }
    }

    @Override
    protected Intent getCommentListIntent(boolean stopPrevActivity) {
        Intent intent = new Intent(getMainActivity(), CommentListActivity.class);
        addTabIntent(intent);
        return intent;
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected Intent getPraiseListIntent(boolean stopPrevActivity) {
        // Hides the badge whenever the praise tab is built. The next onResume shows it again if
        // the counts are still positive.
        textNum.setVisibility(View.GONE);
        Intent intent = new Intent(getMainActivity(), PraiseListActivity.class);
        addTabIntent(intent);
        return intent;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.tab_trend_comment_notice_ios_style);
        super.onCreate(savedInstanceState);

        // Bound before initTabViews, since getPraiseListIntent writes to this view.
        textNum = (TextView) findViewById(R.id.text_num);

        tab1View = findViewById(R.id.tab1);
        tab2View = findViewById(R.id.tab2);

        initTabViews();

        getNavigationBarHelper().titleView.setText(R.string.text_comment_notice);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        updateNoticeBadge();
    }

}
