/*
 * Checks the group intro screen and the hot-groups list against the test server. seed adds group
 * 4, owned by LINA with LINA as its only member and flagged hot, so the signed-in user is an
 * outsider to it. Each test opens a screen by Intent and taps, then runs idle() so server calls
 * and the main looper finish. It then compares the screen, the server's rows and the latest toast
 * or dialog.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.dialog.ApplyGroupSuccessDialog;
import com.quadavik.R;
import com.quadavik.app.me.MeBasicInformationEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group intro and applying to join, hot groups. */
public class GroupJoinTest extends ChatTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        super.seed(store);
        store.getJSONArray("imGroups").put(new JSONObject().put("id", 4).put("groupName", "纱线群").put("groupDesc", "纱线供需")
                .put("ownerUid", LINA).put("memberUids", new JSONArray().put(LINA)).put("hot", true));
    }

    /**
     * Puts the long id under extra_intGroupId, the key the intro screen is opened with in these
     * tests. Id 99 has no seeded group.
     */
    private static Intent intro(long id) {
        return new Intent().putExtra("extra_intGroupId", id);
    }

    @Test
    public void applyToJoin() throws Exception {
        GroupIntroInfoActivity a = open(GroupIntroInfoActivity.class, intro(4));
        assertEquals("纱线群", text(a, R.id.text_group_name));
        // (1人) comes from group 4's memberUids, which holds one uid.
        assertEquals("(1人)", text(a, R.id.text_group_member_count));
        Button apply = (Button) a.findViewById(R.id.button_apply);
        assertEquals("申请加入", apply.getText().toString());
        apply.performClick();
        // idle() lets the apply call reach the server and its reply come back before the row and
        // the button are checked.
        idle();
        assertEquals(ME, server.find("groupApplies", "groupId", 4).getLong("uid"));
        assertEquals("已申请加入", apply.getText().toString());
        assertFalse(apply.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyGroupSuccessDialog);
    }

    @Test
    public void applyRefusedOrGroupGone() throws Exception {
        // A blank job makes apply send the user to the profile editor instead of to the server.
        service.getCurrentUser().job = "";
        GroupIntroInfoActivity a = open(GroupIntroInfoActivity.class, intro(4));
        a.findViewById(R.id.button_apply).performClick();
        assertEquals(MeBasicInformationEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Group 99 is not in the store, so the intro screen finishes at once with a toast.
        assertTrue(open(GroupIntroInfoActivity.class, intro(99)).isFinishing());
        assertEquals("该群已解散", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankJobIsNotSavedAsComplete() throws Exception {
        service.getCurrentUser().job = "";
        GroupIntroInfoActivity a = open(GroupIntroInfoActivity.class, intro(4));
        a.findViewById(R.id.button_apply).performClick();
        MeBasicInformationEditActivity edit = open(MeBasicInformationEditActivity.class, shadowOf(a).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.input_company)).setText("丝绸公司");
        ((EditText) edit.findViewById(R.id.input_job)).setText("   ");
        // The job holds only spaces, so submit must refuse it like an empty field even though the
        // company was filled. The editor stays open and the server's company is left as it was.
        edit.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertFalse("丝绸公司".equals(server.find("users", "uid", ME).optString("company")));
    }

    @Test
    public void hotGroups() throws Exception {
        HotGroupsListActivity a = hotGroupsTapped();
        ListView list = a.getListView();
        // Rows are section headers and groups. Positions 0 and 2 are headers, 1 is group 1, which
        // the user is in, and 3 is hot group 4, which the user is not in.
        assertEquals("我的群聊|面料交流群(3)|推荐群聊|纱线群(1)|", rows(list));
        // A joined group opens its chat with the id under extra_longGroupId. An outside group
        // opens its intro carrying the group bean.
        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getLongExtra("extra_longGroupId", 0));
        list.performItemClick(null, 3, 3);
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupIntroInfoActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("纱线群", ((ImGroupBean) intro.getSerializableExtra("extra_beanGroupInfo")).mGroupName);
    }
}
