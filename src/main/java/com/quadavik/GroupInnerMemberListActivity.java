package com.quadavik;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** Members of a topic group (compared by class name for tracking). */
public class GroupInnerMemberListActivity extends AbstractBaseActivity {
}
