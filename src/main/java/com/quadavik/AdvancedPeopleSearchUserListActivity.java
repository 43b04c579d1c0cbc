package com.quadavik;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** People search results (compared by class name for tracking). */
public class AdvancedPeopleSearchUserListActivity extends AbstractBaseActivity {
}
