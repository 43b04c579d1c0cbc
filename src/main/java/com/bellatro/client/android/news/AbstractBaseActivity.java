/*
 * Gives the news screens a base over the app's base activity. onCreate copies the navigation bar
 * helper's title view and left and right views into protected fields and makes the left control
 * visible. Small helpers reach the two news local services and the activity helper's error and
 * progress dialogs. The subclasses shown set their layout before calling super.onCreate.
 */
package com.bellatro.client.android.news;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.service.IndustryClickService;

/**
 * Base of the news screens: the app base plus the news names of the title bar views (the same
 * navigation_bar include) and the news local services.
 */
public abstract class AbstractBaseActivity extends com.bellatro.client.android.app.AbstractBaseActivity {

    /**
     * Shared cancel listener for alert dialogs: it only dismisses the dialog and changes nothing
     * else on the screen.
     */
    public static final DialogInterface.OnClickListener ALERT_DIALOG_CANCEL_CLICK = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    protected TextView mLabelTitle;
    protected View mNavLeftGroup;
    protected ImageView mNavLeftControl;
    protected View mNavRightGroup;
    protected View mNavRightControl;
    protected TextView mNavRightTextControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are copies of the helper's views, taken once here. A view the helper lacks
        // stays null, which is why the left control is checked before use.
        mLabelTitle = getNavigationBarHelper().titleView;
        mNavLeftGroup = getNavigationBarHelper().leftLayout;
        mNavLeftControl = getNavigationBarHelper().leftImageButton;
        mNavRightGroup = getNavigationBarHelper().rightLayout;
        mNavRightControl = getNavigationBarHelper().rightImageButton;
        mNavRightTextControl = getNavigationBarHelper().rightTextButton;
        // The null check lets layouts without a left control pass, so every news screen with one
        // shows it.
        if (mNavLeftControl != null) {
            mNavLeftControl.setVisibility(View.VISIBLE);
        }
    }

    public IndustryClickService getNewsIndustryClickCountService() {
        // Each call asks for the process-wide singleton. It is built on the application context,
        // so it does not keep this activity.
        return IndustryClickService.getServiceInstance(getApplicationContext());
    }

    public CollectionService getNewsCollectionService() {
        return CollectionService.getServiceInstance(getApplicationContext());
    }

    public void showServiceError(Exception e) {
        getActivityHelper().showException(e);
    }

    public void showSimpleLoadDialog() {
        // Shows a progress dialog with the common loading text; dismissSimpleLoadDialog closes it.
        getActivityHelper().showProgressDialog(com.quadavik.R.string.text_loading);
    }

    public void dismissSimpleLoadDialog() {
        getActivityHelper().dismissProgressDialog();
    }
}
