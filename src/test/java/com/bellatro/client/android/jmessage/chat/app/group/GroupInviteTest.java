/*
 * Tests a group's join applications, its invite of my friends and its invite of phone contacts, on
 * top of the store that seed fills: group 3 with only ME as member, a pending application of LINA
 * to it, and ME's friends LINA and WANG. Each test opens a screen through the ChatTestCase
 * helpers, taps rows or buttons, runs idle() so the replies arrive, then checks both the shown
 * texts and the server rows.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.model.Message;

import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.db.TempInviteMyFriendsToImGroupStore;
import com.quadavik.PeopleTestCase;
import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Join applications, invite my contacts (李娜 has applied already), invite phone contacts. */
public class GroupInviteTest extends ChatTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // The base rows must go in first: group 3 is appended to the imGroups array the base
        // creates, and getJSONArray throws when that key is missing.
        super.seed(store);
        store.getJSONArray("imGroups").put(new JSONObject().put("id", 3).put("groupName", "新群").put("ownerUid", ME)
                .put("memberUids", new JSONArray().put(ME)));
        // Status 0 is the same status joinApplications gives WANG's application, and both rows are
        // then listed as open applications.
        store.put("groupApplies", new JSONArray().put(new JSONObject().put("id", 1).put("groupId", 3).put("uid", LINA).put("status", 0)));
        store.put("friends", new JSONArray().put(new JSONObject().put("uid", ME).put("friendUid", LINA))
                .put(new JSONObject().put("uid", ME).put("friendUid", WANG)));
    }

    /**
     * The group screens opened here read the group id from extra_longGroupId.
     */
    private static Intent group(long id) {
        return new Intent().putExtra("extra_longGroupId", id);
    }

    @Test
    public void joinApplications() throws Exception {
        // A second open application for group 3, so the list holds LINA then WANG.
        server.put("groupApplies", new JSONObject().put("groupId", 3).put("uid", WANG).put("status", 0));
        HotGroupsListActivity groups = hotGroupsTapped();
        ApplyUserListActivity a = tap(groups, groups.getNavigationBarHelper().rightButton, ApplyUserListActivity.class);
        ListView list = a.getListView();
        assertEquals("李娜|王强|", rows(list));
        // Row 0 (LINA) is approved through button_action and row 1 (WANG) is rejected through
        // button_more; only the approval adds a member, so memberUids goes from [10001] to
        // [10001,10002].
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_action).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_more).performClick();
        idle();
        assertEquals("[10001,10002]", server.find("imGroups", "id", 3).getJSONArray("memberUids").toString());
        // The rows are rebuilt from the adapter, so the state texts come from the data the replies
        // updated.
        for (int i = 0; i < 2; i++) {
            TextView state = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.button_action);
            assertEquals(i == 0 ? "已同意" : "已拒绝", state.getText().toString());
        }
    }

    @Test
    public void joinApplicationAfterMemberList() throws Exception {
        HotGroupsListActivity groups = hotGroupsTapped();
        ApplyUserListActivity a = tap(groups, groups.getNavigationBarHelper().rightButton, ApplyUserListActivity.class);
        ListView list = a.getListView();
        // Another user list loaded meanwhile (the group's members) must not keep the approval off the shown row.
        assertEquals("张伟|", rows(open(GroupMemberListActivity.class, group(3)).getListView()));
        // The approval is made on the applications list after the member list has loaded, and the
        // row must still show its new state.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_action).performClick();
        idle();
        assertEquals("已同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.button_action)).getText().toString());
    }

    @Test
    public void inviteContacts() throws Exception {
        // Group 3 is saved locally first, as the group chat would have saved it; the invite
        // message later carries its name 新群.
        keepGroup(3);
        InviteGroupMemberListActivity a = open(InviteGroupMemberListActivity.class, group(3));
        ListView list = a.getListView();
        // The friend sync fills the list: header, L, 李娜, W, 王强.
        list.performItemClick(null, 2, 2);
        // Position 2 is LINA, who has applied already, so tapping her selects no one and the
        // button stays blank.
        assertEquals("", a.getNavigationBarHelper().rightButton.getText().toString());
        // Position 4 is WANG, the only selectable friend, so the count becomes 1.
        list.performItemClick(null, 4, 4);
        assertEquals("确定(1)", a.getNavigationBarHelper().rightButton.getText().toString());
        a.getNavigationBarHelper().rightButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only WANG is recorded as invited to group 3 by ME.
        assertEquals("[10003]", TempInviteMyFriendsToImGroupStore.getInvitedUids(ME, 3).toString());
        // The invite goes out as a custom message in WANG's single conversation.
        Message m = JMessageClient.getSingleConversation(String.valueOf(WANG)).getLatestMessage();
        assertEquals("新群", ((CustomContent) m.getContent()).getStringValue("groupName"));
        assertTrue(a.isFinishing());
    }

    /** The phone's contacts: one with a mobile (given with +86) and one with a landline. */
    public static class Contacts extends PeopleTestCase.Phones {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Phone rows are chosen by the selection string: contact 1 gets a mobile number, any
            // other contact a landline.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DATA1});
                c.addRow(new Object[] {s.endsWith("1") ? "+86 139 1234 5678" : "0571-88888888"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // Both contacts report a phone number, but only the one with a mobile is expected in
            // the list.
            c.addRow(new Object[] {"1", "赵敏", 1});
            c.addRow(new Object[] {"2", "前台", 1});
            return c;
        }
    }

    @Test
    public void invitePhoneContacts() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InviteLocalContactsListActivity a = open(InviteLocalContactsListActivity.class, group(3));
        ListView list = a.getListView();
        assertEquals("赵敏|", rows(list));
        Button invite = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.button_invite);
        invite.performClick();
        idle();
        // The stored mobile drops the +86 prefix and the spaces: "+86 139 1234 5678" becomes
        // 13912345678.
        assertEquals("13912345678", server.find("groupMobileInvites", "groupId", 3).getString("mobile"));
        assertEquals("已邀请", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.button_invite)).getText().toString());
    }

    @Test
    public void invitePhoneContactNetworkError() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InviteLocalContactsListActivity a = open(InviteLocalContactsListActivity.class, group(3));
        ListView list = a.getListView();
        // With the server stopped, the invite request fails.
        server.stop();
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_invite).performClick();
        idle();
        // The invite did not go out, so 赵敏 can be invited again.
        Button invite = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.button_invite);
        // After the failed request the button is back to 邀请 and enabled rather than left as 已邀请.
        assertEquals("邀请", invite.getText().toString());
        assertTrue(invite.isEnabled());
    }
}
