package com.bellatro.client.android.ui;

import android.app.Activity;
import android.view.View;

import com.quadavik.R;

/** The title bar of a fragment screen: the navigation_bar include, back button finishing the screen. */
public class TitleBar {

    public final View layout;

    public TitleBar(final Activity activity, Activity realActivity) {
        layout = activity.findViewById(R.id.navigation_bar);
        View back = activity.findViewById(R.id.nav_left_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
