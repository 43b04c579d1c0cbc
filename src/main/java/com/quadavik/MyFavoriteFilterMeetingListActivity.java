/*
 * Reuses the favorite meeting list, but hides the filter button again each time the screen
 * resumes.
 */
package com.quadavik;

import android.view.View;

/**
 * 我的收藏界面，不显示过滤按钮
 */
public class MyFavoriteFilterMeetingListActivity extends
        MyFavoriteMeetingListActivity {
    @Override
    protected void onResume() {
        super.onResume();

        getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
    }
}
