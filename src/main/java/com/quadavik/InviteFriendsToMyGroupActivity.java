/*
 * Shows a two-tab pager for inviting people into one group: one tab for local phone contacts and
 * one for the user's friends. onCreate reads the group id, name and state from the launching
 * intent. Each tab's intent then carries them unchanged, so both inner activities act on the same
 * group.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

/**
 * 邀请好友加入圈子界面
 */
public class InviteFriendsToMyGroupActivity extends AbstractViewPagerTabViewActivityGroup {
	private int groupId;
	private String groupName;
	private int groupState;

	@Override
	protected Intent createInviteLocalContactsIntent(boolean switchRender) {
		Intent intent = new Intent(this, InnerInviteLocalContactsToMyGroupActivity.class);
		intent.putExtra("extra_groupId", groupId);
		intent.putExtra("extra_groupName", groupName);
		intent.putExtra("extra_groupState", groupState);
		prepareTabIntent(intent);
		return intent;
	}

	@Override
	protected int getTabCount() {
		return 2;
	}

	@Override
	protected Intent createInviteMyFriendsIntent(boolean switchRender) {
		Intent intent = new Intent(this, InnerInviteMyFriendsToMyGroupActivity.class);
		intent.putExtra("extra_groupId", groupId);
		intent.putExtra("extra_groupName", groupName);
		intent.putExtra("extra_groupState", groupState);
		prepareTabIntent(intent);
		return intent;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.invite_friends_to_group);
		super.onCreate(savedInstanceState);
		// A missing group id reads as -1 and a missing state as 0, and the tabs receive those
		// defaults unchanged.
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		groupName = getIntent().getStringExtra("extra_groupName");
		groupState = getIntent().getIntExtra("extra_groupState", 0);

		// 初始化视图
		tab1 = findViewById(R.id.tab1);
		// tab1 and tab2 are inherited fields, filled here before initTabs is called.
		tab2 = findViewById(R.id.tab2);
		initTabs();
		getNavigationBarHelper().titleView.setText(R.string.text_invite_to_group);
		getNavigationBarHelper().initLeftButton();
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	}
}
