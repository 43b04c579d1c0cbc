package com.quadavik;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** People nearby (compared by class name for tracking). */
public class CityUserListActivity extends AbstractBaseActivity {
}
