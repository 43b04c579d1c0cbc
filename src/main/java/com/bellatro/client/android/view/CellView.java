/*
 * Builds a horizontal row in code rather than from XML: icon, title, avatar strip, dot and arrow
 * are added in that order, so they sit left to right. The dot and arrow start GONE, taking no
 * space, until their setters show them. Sizes are given in dp and turned into pixels by dp().
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** A clickable row: icon, title, a few user avatars, a red dot and an arrow. */
public class CellView extends LinearLayout {

    public final ImageView icon;
    public final TextView title, arrow;
    public final LinearLayout avatars;
    public final View redDot;

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int p = dp(10);
        setPadding(p, p, p, p);
        // A 24 dp icon is 48 px at density 2.0.
        addView(icon = new ImageView(context), dp(24), dp(24));
        // Width 0 with weight 1 lets the title take whatever width the other children leave, which
        // pushes the avatars, dot and arrow to the right edge.
        addView(title = new TextView(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title.setPadding(p, 0, 0, 0);
        addView(avatars = new LinearLayout(context));
        addView(redDot = new View(context), dp(8), dp(8));
        redDot.setBackgroundResource(R.drawable.shape_message_count_background);
        redDot.setVisibility(GONE);
        addView(arrow = new TextView(context));
        arrow.setText(" >");
        arrow.setVisibility(GONE);
    }

    /**
     * The cast truncates: 8 dp at density 1.33 is 10.64, which gives 10 px.
     */
    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setCellTitle(String text) {
        title.setText(text);
    }

    public void setCellIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setArrowVisible(boolean visible) {
        arrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVisitorRed(boolean red) {
        redDot.setVisibility(red ? VISIBLE : GONE);
    }

    /** Shows the avatars of at most max users (uid to avatar URL), each tagged with its uid. */
    public void setAvatars(LinkedHashMap<Long, String> uidToAvatar, int max) {
        // Old avatars are removed first, so repeated calls replace the strip rather than append to
        // it.
        avatars.removeAllViews();
        for (Map.Entry<Long, String> e : uidToAvatar.entrySet()) {
            // The map is walked in insertion order, so the first max entries are shown; a max of 0
            // or less shows none. uidToAvatar must not be null.
            if (avatars.getChildCount() >= max) {
                break;
            }
            SimpleDraweeView v = new SimpleDraweeView(getContext());
            v.setImageURI(Uri.parse(e.getValue()));
            // Click handlers can read the uid back with getTag(R.id.tag_user_uid).
            v.setTag(R.id.tag_user_uid, e.getKey());
            avatars.addView(v, dp(30), dp(30));
        }
    }
}
