package com.quadavik.app.product.ddcar.widget;

import android.os.Bundle;
import android.widget.GridView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.quadavik.R;

/**
 * A screen around one grid (R.id.grid); a letter side bar (R.id.side_bar), when the layout has one
 * and the screen listens to letters, is hooked to the screen. Loading is asked through
 * onLoadRequested when the screen opens.
 */
public abstract class AbstractGridActivity extends AbstractBaseActivity {

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridView = (GridView) findViewById(R.id.grid);
        PinyinSideBar sideBar = (PinyinSideBar) findViewById(R.id.side_bar);
        if (sideBar != null && this instanceof PinyinSideBar.OnTouchingLetterChangedListener) {
            sideBar.setOnTouchingLetterChangedListener((PinyinSideBar.OnTouchingLetterChangedListener) this);
        }
        onLoadRequested(true);
    }

    public GridView getGridView() {
        return gridView;
    }

    public abstract void onLoadRequested(boolean isRefresh);

    /** The grid's data is in place. */
    public void notifyLaunchDataCompleted(boolean isRefresh, boolean isLastPage) {
    }
}
