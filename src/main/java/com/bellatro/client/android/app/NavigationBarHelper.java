/*
 * Looks up the title-bar views once in bind(), after which a screen configures the bar through
 * short calls. init() gives the default state: a back arrow on the left, with the right-side
 * containers visible but all their controls and the message count hidden. Each setRight... method
 * then reveals one control with its text or icon and listener. Every method checks for absent
 * views, and calling any of them before bind() changes nothing because all fields are still null.
 * The many small methods at the end only forward to four others.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.view.LabeledImageView;
import com.quadavik.R;

/**
 * The title bar of a screen (layout navigation_bar, included by the screen's layout). Bound in
 * AbstractBaseActivity.onCreate; every field is null when the layout lacks that view. Callers use
 * several names for one view, so each view is reachable under all of them.
 */
public class NavigationBarHelper {

    /**
     * Needed for the view lookups and for finishing the screen from the left button.
     */
    private final Activity activity;

    public View navigationBar, rootView;

    public TextView titleView, titleText, titleTextView, mTitleView;

    public View leftLayout, leftControl;
    public ImageView leftImageButton, leftImage;
    public View leftButton, mLeftButton, leftIcon, backButton, backView;
    public TextView leftTextButton;

    public Button rightButton;
    public View mRightButton, rightNavButton;
    public View rightLayout, rightControl, rightView, rightNavGroup;
    public TextView rightTextButton, rightText, rightTextView;
    public View rightTextButtonLayout;
    public ImageView rightImageButton, rightNavImageButton, rightButtonImage;
    public View rightImage, rightImageView, rightIcon, rightIconButton;
    public View rightImageButtonLayout, rightButtonLayout;
    public View rightExtraButton, rightExtraTextButton, rightExtraView, rightSecondButton;
    public TextView messageCountText;

    /**
     * One shared listener, so every path that sets up the left button closes the screen the same
     * way.
     */
    private final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    };

    public NavigationBarHelper(Activity activity) {
        this.activity = activity;
    }

    /** Finds the bar views in the activity's content view. */
    void bind() {
        // The chained assignments give every alias the same view object, so a change made through
        // one name shows through all of them. A view of the wrong type under these ids makes the
        // casts here fail.
        navigationBar = rootView = activity.findViewById(R.id.navigation_bar);
        titleView = titleText = titleTextView = mTitleView = (TextView) activity.findViewById(R.id.nav_title);
        leftLayout = leftControl = activity.findViewById(R.id.nav_left_layout);
        leftImageButton = leftImage = (ImageView) activity.findViewById(R.id.nav_left_button);
        // All the back-button aliases refer to the nav_left_button image, not to leftLayout.
        leftButton = mLeftButton = leftIcon = backButton = backView = leftImageButton;
        leftTextButton = (TextView) activity.findViewById(R.id.nav_left_text);
        rightButton = (Button) activity.findViewById(R.id.nav_right_button);
        mRightButton = rightNavButton = rightButton;
        rightLayout = rightControl = rightView = rightNavGroup = activity.findViewById(R.id.nav_right_layout);
        rightTextButton = rightText = rightTextView = (TextView) activity.findViewById(R.id.nav_right_text);
        rightTextButtonLayout = activity.findViewById(R.id.nav_right_text_layout);
        rightImageButton = rightNavImageButton = rightButtonImage = (ImageView) activity.findViewById(R.id.nav_right_image);
        rightImage = rightImageView = rightIcon = rightIconButton = rightImageButton;
        rightImageButtonLayout = rightButtonLayout = activity.findViewById(R.id.nav_right_image_layout);
        rightExtraButton = rightExtraTextButton = rightExtraView = rightSecondButton = activity.findViewById(R.id.nav_right_extra);
        messageCountText = (TextView) activity.findViewById(R.id.nav_message_count);
        // The left button finishes the screen as soon as the bar is bound, even before
        // showBackButton is called.
        if (leftButton != null) {
            leftButton.setOnClickListener(finishClickListener);
        }
    }

    /**
     * Null-safe visibility setter used throughout, so a layout missing some bar view is silently
     * skipped.
     */
    private static void show(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /** Left side: the back arrow, which finishes the screen with its own animation. */
    public void showBackButton() {
        showLeft(R.drawable.nav_control_back);
    }

    /** Left side: a close icon, for screens that slid in from the bottom. */
    public void showCloseButton() {
        showLeft(R.drawable.nav_control_close);
    }

    /**
     * Shows the left container and button, swaps the icon and attaches the finish listener again;
     * back and close differ only in the icon.
     */
    private void showLeft(int icon) {
        show(leftLayout, View.VISIBLE);
        show(leftButton, View.VISIBLE);
        if (leftImageButton != null) {
            leftImageButton.setImageResource(icon);
            leftImageButton.setOnClickListener(finishClickListener);
        }
    }

    /** The default bar: back arrow on the left, nothing on the right. */
    public void init() {
        // The right-side containers stay visible while every control inside them is hidden, so a
        // later setRight... call only has to reveal its own control.
        showBackButton();
        show(rightLayout, View.VISIBLE);
        show(rightTextButtonLayout, View.VISIBLE);
        show(rightImageButtonLayout, View.VISIBLE);
        show(rightButton, View.GONE);
        show(rightTextButton, View.GONE);
        show(rightImageButton, View.GONE);
        show(rightExtraView, View.GONE);
        show(messageCountText, View.GONE);
    }

    /** Default bar with the right image button shown (callers then set its icon). */
    public void setupDefaultButtons() {
        // Same as init, then reveals the right image button with whatever icon and listener it
        // already has.
        init();
        show(rightImageButton, View.VISIBLE);
    }

    /** Lays the bar out again, leaving every visibility as the caller set it. */
    public void refresh() {
        if (navigationBar != null) {
            navigationBar.requestLayout();
        }
    }

    public void applyTheme() {
        if (navigationBar != null) {
            // Applies the same fixed color on every screen; does nothing when there is no bar.
            navigationBar.setBackgroundColor(0xFF1E88E5);
        }
    }

    public void setRightButton(int drawableRes, View.OnClickListener listener) {
        if (rightButton != null) {
            // The label comes from LabeledImageView.wordOf for this drawable, and the icon is
            // drawn to the left of the text.
            rightButton.setText(LabeledImageView.wordOf(activity, drawableRes));
            rightButton.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            rightButton.setOnClickListener(listener);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        if (rightButton != null) {
            // Clears any icon left by the drawable overload, so the button shows text only.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setText(text);
            rightButton.setOnClickListener(listener);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTextButton(String text, View.OnClickListener listener) {
        // The containers are made visible too, in case the screen hid them after init.
        show(rightLayout, View.VISIBLE);
        show(rightTextButtonLayout, View.VISIBLE);
        if (rightTextButton != null) {
            rightTextButton.setText(text);
            rightTextButton.setOnClickListener(listener);
            rightTextButton.setVisibility(View.VISIBLE);
        }
    }

    public void setRightImageButton(int drawableRes, View.OnClickListener listener) {
        show(rightLayout, View.VISIBLE);
        show(rightImageButtonLayout, View.VISIBLE);
        if (rightImageButton != null) {
            rightImageButton.setImageResource(drawableRes);
            rightImageButton.setOnClickListener(listener);
            rightImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only makes the button visible; its text, icon and listener are whatever was set before.
     */
    public void setupRightButton() {
        show(rightButton, View.VISIBLE);
    }

    /**
     * Aliases: these eight show the back arrow, three show the close icon, six run init, and
     * invalidate runs refresh.
     */
    public void setupBackButton() { showBackButton(); }
    public void initLeftButton() { showBackButton(); }
    public void showLeftButton() { showBackButton(); }
    public void initBackButton() { showBackButton(); }
    public void initDefaultLeftButton() { showBackButton(); }
    public void setLeftButtonAsBack() { showBackButton(); }
    public void showLeftBackButton() { showBackButton(); }
    public void useBackStyle() { showBackButton(); }
    public void setupWithBack() { init(); }
    public void setupCloseButton() { showCloseButton(); }
    public void useCloseStyle() { showCloseButton(); }
    public void setSlideDownGoneStyle() { showCloseButton(); }
    public void setup() { init(); }
    public void initControls() { init(); }
    public void reset() { init(); }
    public void initDefaultControls() { init(); }
    public void initNavigationBar() { init(); }
    public void invalidate() { refresh(); }
}
