package com.quadavik;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** People of an industry (compared by class name for tracking). */
public class IndustryUserListActivity extends AbstractBaseActivity {
}
