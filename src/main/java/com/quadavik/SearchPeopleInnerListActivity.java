package com.quadavik;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** People tab of the compound search (compared by class name for tracking). */
public class SearchPeopleInnerListActivity extends AbstractBaseActivity {
}
