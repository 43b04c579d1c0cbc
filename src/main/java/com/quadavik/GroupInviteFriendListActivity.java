package com.quadavik;

/** Inviting contacts to the topic group just created: the two-tab invite screen. */
public class GroupInviteFriendListActivity extends InviteFriendsToMyGroupActivity {
}
