/*
 * Covers creating a topic group, listing join applications and inviting contacts or friends to
 * one's own group, with each case's refusals. form() opens the create screen from a contacts cell
 * and fills in name and intro; chooseType() opens the type dialog and clicks an item by index.
 * Results are checked on the screen, in the launched Intent, and in the server's tables.
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Create a topic group, join applications, invite to my group; their error paths. */
public class TopicGroupsTest extends PeopleTestCase {

    CreateGroupInfoActivity form(String name, String intro) throws Exception {
        CreateGroupInfoActivity a = contactsCell(R.id.cell_create_group, CreateGroupInfoActivity.class);
        ((EditText) a.findViewById(R.id.input_name)).setText(name);
        ((EditText) a.findViewById(R.id.input_intro)).setText(intro);
        return a;
    }

    void chooseType(CreateGroupInfoActivity a, int which) throws Exception {
        // The click opens an AlertDialog; idle() lets it show before the item is clicked.
        a.typeButton.performClick();
        idle();
        shadowOfDialog().clickOnItem(which);
    }

    static org.robolectric.shadows.ShadowAlertDialog shadowOfDialog() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void createGroup() throws Exception {
        // Marking the signed-in user as a member lets the server accept the new group;
        // createGroupRefused leaves the flag unset.
        me().put("member", 1);
        CreateGroupInfoActivity a = form("纱线群", "纱线交流");
        chooseType(a, 1);
        // Item index 1 sets groupType to 2.
        assertEquals(2, a.groupType);
        assertEquals("群分类：同城", a.typeButton.getText().toString());
        a.findViewById(R.id.submit_button).performClick();
        idle();
        Intent next = started(a);
        assertEquals(GroupMemberSortActivity.class.getName(), next.getComponent().getClassName());
        // The server assigned the new group id 6, which is passed on as a string extra.
        assertEquals("6", next.getStringExtra(GroupMemberSortActivity.EXTRA_GROUP_ID));
        assertEquals("纱线交流", next.getStringExtra(GroupMemberSortActivity.EXTRA_INTRO));
        assertEquals("纱线群", server.find("topicGroups", "id", 6).getString("name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void createGroupRefused() throws Exception {
        CreateGroupInfoActivity a = form("", "纱线交流");
        a.findViewById(R.id.submit_button).performClick();
        // Checks run in order: name, then type, then intro. Each refusal shows a toast and the
        // next field is fixed before the next tap.
        assertEquals(a.getString(R.string.tips_group_name_can_not_be_empty), toast());
        ((EditText) a.findViewById(R.id.input_name)).setText("纱线群");
        a.findViewById(R.id.submit_button).performClick();
        assertEquals(a.getString(R.string.tips_group_type_can_not_be_empty), toast());
        chooseType(a, 0);
        ((EditText) a.findViewById(R.id.input_intro)).setText(" ");
        a.findViewById(R.id.submit_button).performClick();
        assertEquals(a.getString(R.string.tips_group_intro_can_not_be_empty), toast());
        ((EditText) a.findViewById(R.id.input_intro)).setText("纱线交流");
        a.findViewById(R.id.submit_button).performClick();
        idle();
        // Not a VIP member: the server refuses (state 5), the screen offers the membership.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.tips_no_member_can_not_create_group), shadowOfDialog().getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MemberPayVipActivity.class.getName(), started(a).getComponent().getClassName());
        // The refused create added no row to the table.
        assertEquals(1, server.table("topicGroups").length());
        // Points requests at a closed loopback port so they fail to connect; the screen stays open
        // and shows a toast.
        ServiceManager.BASE_URL = "http://127.0.0.1:1";
        a.findViewById(R.id.submit_button).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertNotNull(toast());
    }

    @Test
    public void joinApplications() throws Exception {
        GroupApplyMemberListActivity a = contactsCell(R.id.cell_group_apply, GroupApplyMemberListActivity.class);
        assertEquals("赵敏|", names(a.getListAdapter()));
        // Removing the only application on the server and refreshing empties the list, which shows
        // that refresh() reloads from the server.
        server.table("topicGroupApplies").remove(0);
        a.refresh();
        idle();
        assertEquals("", names(a.getListAdapter()));
    }

    @Test
    public void inviteToMyGroup() throws Exception {
        phones();
        me().put("member", 1);
        CreateGroupInfoActivity c = form("纱线群", "纱线交流");
        chooseType(c, 1);
        c.findViewById(R.id.submit_button).performClick();
        idle();
        GroupMemberSortActivity page = open(GroupMemberSortActivity.class, started(c));
        InviteFriendsToMyGroupActivity g = tap(page, page.getNavigationBarHelper().rightButton, InviteFriendsToMyGroupActivity.class);
        AbstractListActivity contacts = (AbstractListActivity) g.getCurrentActivity();
        // "-" entries sit between names in the contacts list; the row at position 1 is the first
        // name.
        assertEquals("-|孙丽|-|吴刚|-|赵敏|周强|", names(contacts.getListAdapter()));
        contacts.getListView().performItemClick(null, 1, 1);
        contacts.findViewById(R.id.button_invite).performClick();
        idle();
        // The invite from the contacts list is recorded on the server by mobile number for group
        // 6.
        assertEquals("13600000001", server.find("topicGroupInvites", "groupId", 6).getString("mobile"));
        // The invited contact's row disappears, along with the "-" entry before it.
        assertEquals("-|吴刚|-|赵敏|周强|", names(contacts.getListAdapter()));

        g.findViewById(R.id.tab2).performClick();
        idle();
        AbstractListActivity friends = (AbstractListActivity) g.getCurrentActivity();
        ListView list = friends.getListView();
        assertEquals("李娜|王强|", names(friends.getListAdapter()));
        friends.findViewById(R.id.button_invite).performClick();
        // Tapping invite with no friend chosen is refused with a toast.
        assertEquals(g.getString(R.string.text_product_min_choose_contact), toast());
        list.performItemClick(null, 1, 1);
        friends.findViewById(R.id.button_invite).performClick();
        idle();
        assertEquals(WANG, server.find("topicGroupInvites", "uid", WANG).getLong("uid"));
        // The invited friend's uid is also kept locally, keyed by the signed-in user and group 6.
        assertEquals("[10003]", TempInviteMyFriendsToMyGroupStore.getInvitedUids(ME, 6).toString());
    }
}
