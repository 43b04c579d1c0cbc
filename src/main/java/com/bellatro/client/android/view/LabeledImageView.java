package com.bellatro.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;

/**
 * An image button of the navigation bar. Its icons are plain shapes, so the word of the icon shown
 * (返回, 搜索…) stands in the TextView of the same parent that labels it (android:labelFor), which
 * comes and goes with the image.
 */
public class LabeledImageView extends ImageView {

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The word of a button icon, "" for an icon that has none. */
    public static String wordOf(Context context, int icon) {
        int word = wordResource(icon);
        return word == 0 ? "" : context.getString(word);
    }

    private static int wordResource(int icon) {
        if (icon == R.drawable.nav_control_back || icon == R.drawable.sqt_nav_control_back) {
            return R.string.text_back;
        } else if (icon == R.drawable.nav_control_close) {
            return R.string.text_close;
        } else if (icon == R.drawable.nav_control_search_2) {
            return R.string.text_search;
        } else if (icon == R.drawable.nav_control_message_centre) {
            return R.string.jmessage_chat_text_message_centre;
        } else if (icon == R.drawable.nav_control_refresh) {
            return R.string.text_refresh;
        } else if (icon == R.drawable.nav_control_meeting_filter) {
            return R.string.text_sort_product_filter;
        } else if (icon == R.drawable.wallet_setting_selector || icon == R.drawable.wallet_setting_ddcar_selector) {
            return R.string.text_setting;
        }
        return 0;
    }

    private TextView label() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && getId() != View.NO_ID && child.getLabelFor() == getId()) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        TextView label = label();
        if (label != null) {
            label.setText(wordOf(getContext(), resId));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        TextView label = label();
        if (label != null) {
            label.setVisibility(visibility);
        }
    }
}
