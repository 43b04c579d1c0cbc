/*
 * Drives the group screens for group 1, owned by the signed-in user 10001, and group 2, seeded
 * here with owner LINA and the user as a plain member, so owner and member rights can be compared.
 * Each test calls keepGroup for its group, opens a screen with the group id in extra_longGroupId,
 * taps, and runs idle(). It then checks the server rows, the local chat database, the JMessage
 * conversation and the toasts. confirm() answers the confirmation dialog that clearing, quitting
 * and removing show before they act.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;

import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The group screens of group 1 (owner: me) and group 2 (I am a plain member). */
public class GroupScreensTest extends ChatTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        super.seed(store);
        // Member order is LINA then ME, so quitting, which removes the user, must leave only
        // [10002].
        store.getJSONArray("imGroups").put(new JSONObject().put("id", 2).put("groupName", "采购群").put("ownerUid", LINA)
                .put("memberUids", new JSONArray().put(LINA).put(ME)));
    }

    private static Intent group(long id) {
        return new Intent().putExtra("extra_longGroupId", id);
    }

    /**
     * Presses the positive button of the latest AlertDialog, so call it only after a tap that
     * shows one.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editGroupDescription() throws Exception {
        keepGroup(1);
        GroupSettingsPageActivity settings = open(GroupSettingsPageActivity.class, group(1));
        // Opened from the settings cell, so the settings screen is still there to show the new
        // description afterwards.
        EditGroupDescActivity a = tap(settings, settings.findViewById(R.id.cell_group_desc), EditGroupDescActivity.class);
        assertEquals("面料行业交流", text(a, R.id.input));
        ((EditText) a.findViewById(R.id.input)).setText("春季面料专场");
        a.findViewById(R.id.button_submit).performClick();
        idle();
        // The saved text must reach the server row, the local group table and the settings screen
        // that opened the editor.
        assertEquals("春季面料专场", row("imGroups", 1).getString("groupDesc"));
        assertEquals("春季面料专场", ChatDbHelper.getGroup(1).mGroupDesc);
        assertTrue(a.isFinishing());
        assertEquals("春季面料专场", text(settings, R.id.text_group_desc));
    }

    @Test
    public void editGroupDescriptionRefused() throws Exception {
        keepGroup(2);
        EditGroupDescActivity a = open(EditGroupDescActivity.class, group(2));
        ((EditText) a.findViewById(R.id.input)).setText(" ");
        a.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("群简介不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.input)).setText("新简介");
        a.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("只有群主和管理员可以操作", ShadowToast.getTextOfLatestToast());
        assertEquals("", row("imGroups", 2).optString("groupDesc"));
        assertFalse(a.isFinishing());
        // Group 9 does not exist, so the editor finishes as soon as it opens.
        assertTrue(open(EditGroupDescActivity.class, group(9)).isFinishing());
    }

    @Test
    public void editGroupDescriptionNetworkError() throws Exception {
        keepGroup(1);
        EditGroupDescActivity a = open(EditGroupDescActivity.class, group(1));
        ((EditText) a.findViewById(R.id.input)).setText("春季面料专场");
        // The server stops before submit, so the save fails with a network error.
        server.stop();
        a.findViewById(R.id.button_submit).performClick();
        idle();
        // The failed submit leaves the screen usable: no progress dialog stays up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void groupMembers() throws Exception {
        keepGroup(1);
        GroupMemberListActivity a = open(GroupMemberListActivity.class, group(1));
        // The count in the title and the three rows both come from group 1's members.
        assertEquals("群成员(3人)", a.getNavigationBarHelper().titleView.getText().toString());
        assertEquals("张伟|李娜|王强|", rows(a.getListView()));
    }

    @Test
    public void groupQRCode() throws Exception {
        keepGroup(1);
        GroupQRCodeCardActivity a = open(GroupQRCodeCardActivity.class, group(1));
        assertEquals("面料交流群", text(a, R.id.text_name));
        ImageView code = (ImageView) a.findViewById(R.id.icon_qrcode);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertNotNull(code.getDrawable());
        // Without a known group there is no code to draw, and the screen finishes.
        assertTrue(open(GroupQRCodeCardActivity.class, group(9)).isFinishing());
    }

    @Test
    public void groupSettingsNoDisturbAndClear() throws Exception {
        keepGroup(1);
        // A message is sent first, so clearing has history to remove.
        JMessageClient.sendMessage(JMessageClient.createGroupTextMessage(1, "大家好"));
        GroupSettingsPageActivity a = open(GroupSettingsPageActivity.class, group(1));
        assertEquals("查看全部群成员 (3)", text(a, R.id.text_group_member_count));
        assertEquals("面料行业交流", text(a, R.id.text_group_desc));
        // The quit cell is hidden for the owner of group 1 and shown for the member of group 2.
        assertEquals(View.GONE, a.findViewById(R.id.cell_logout_parent).getVisibility());
        a.findViewById(R.id.cell_nodisturb).performClick();
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.cell_clean).performClick();
        // Clearing waits for the confirmation, after which the conversation must hold no messages.
        confirm();
        idle();
        assertTrue(JMessageClient.getGroupConversation(1).getMessagesFromNewest(0, 10).isEmpty());
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitGroup() throws Exception {
        keepGroup(2);
        GroupSettingsPageActivity a = open(GroupSettingsPageActivity.class, group(2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cell_logout_parent).getVisibility());
        a.findViewById(R.id.cell_logout).performClick();
        confirm();
        idle();
        // Quitting removes 10001 from memberUids, leaving the owner 10002, and closes the
        // settings.
        assertEquals("[10002]", row("imGroups", 2).getJSONArray("memberUids").toString());
        assertEquals("已退出群聊", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void removeMembers() throws Exception {
        keepGroup(1);
        RemoveGroupMemberListActivity a = open(RemoveGroupMemberListActivity.class, group(1));
        ListView list = a.getListView();
        // Selecting one row marks it, and the delete button shows the count (1). Deleting happens
        // only after the confirmation.
        list.performItemClick(null, 1, 1);
        assertEquals("删除(1)", a.getNavigationBarHelper().rightButton.getText().toString());
        a.getNavigationBarHelper().rightButton.performClick();
        confirm();
        idle();
        // The selected member leaves group 1, so 10001 and 10002 remain.
        assertEquals("[10001,10002]", row("imGroups", 1).getJSONArray("memberUids").toString());
        assertTrue(a.isFinishing());
    }
}
