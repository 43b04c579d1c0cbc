/*
 * Shows a topic group's number and introduction from the intent. The title is the success text
 * when the create flag is set, otherwise the groups title. The invite button opens the invite
 * screen for this group.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** A topic group's page: its number and introduction (a group just created comes with EXTRA_CREATE_NEW), and a button to invite to it. */
public class GroupMemberSortActivity extends AbstractBaseActivity {

    /**
     * The group id arrives here as a string but is forwarded to the invite screen as an int under
     * the same key.
     */
    public static final String EXTRA_CREATE_NEW = "extra_createNew", EXTRA_GROUP_ID = "extra_groupId", EXTRA_INTRO = "extra_intro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(getIntent().getBooleanExtra(EXTRA_CREATE_NEW, false) ? R.string.text_submit_successfully : R.string.text_groups);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightButton(getString(R.string.text_invite), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt throws NumberFormatException when the id extra is missing or not a
                // whole number, so a tap then ends in that exception.
                startActivity(new Intent(GroupMemberSortActivity.this, InviteFriendsToMyGroupActivity.class)
                        .putExtra(EXTRA_GROUP_ID, Integer.parseInt(getIntent().getStringExtra(EXTRA_GROUP_ID))));
            }
        });
        ((TextView) findViewById(R.id.text_content)).setText(getString(R.string.format_group_number, getIntent().getStringExtra(EXTRA_GROUP_ID))
                + "\n" + getIntent().getStringExtra(EXTRA_INTRO));
    }
}
