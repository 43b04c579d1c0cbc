package com.quadavik;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** Who visited my profile (compared by class name for tracking). */
public class MyVisitorListActivity extends AbstractBaseActivity {
}
