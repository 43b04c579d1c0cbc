/*
 * Checks sending a contact request from a stranger's profile, the refusal once the day's requests
 * are used up, and how the rmtimgroup and rmtprofile links are routed. seed adds nothing beyond
 * the base rows, so WANG is not a friend of ME. alert reads the message of the newest AlertDialog
 * for the assertions.
 */
package com.bellatro.client.android.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.bellatro.client.android.jmessage.chat.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.quadavik.Harness;
import com.quadavik.UserProfileActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.app.reg.Index2Activity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Add to contacts, deep links. */
public class ContactLinksTest extends ChatTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        super.seed(store);
    }

    private static String alert() {
        // Throws if the newest dialog is not an AlertDialog or no dialog has been shown.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void addToContacts() throws Exception {
        UserProfileActivity a = open(UserProfileActivity.class, new Intent().putExtra("extra_uid", WANG));
        // WANG is a stranger, so the right text button on his profile is the add button.
        View add = a.getNavigationBarHelper().rightTextButton;
        add.performClick();
        idle();
        // One request row from ME to WANG is stored, and the button is made invisible rather than
        // removed from the layout.
        assertEquals(WANG, server.find("friendRequests", "fromUid", ME).getLong("toUid"));
        assertEquals("请求已发送，等待对方确认", alert());
        assertEquals(View.INVISIBLE, add.getVisibility());
    }

    @Test
    public void addToContactsRefused() throws Exception {
        // Ten pending requests from ME, all to LINA, use up the day's allowance, so an eleventh
        // request, this one to WANG, is expected to be refused.
        for (int i = 0; i < 10; i++) {
            server.put("friendRequests", new JSONObject().put("fromUid", ME).put("toUid", LINA));
        }
        UserProfileActivity a = open(UserProfileActivity.class, new Intent().putExtra("extra_uid", WANG));
        a.getNavigationBarHelper().rightTextButton.performClick();
        idle();
        assertEquals("今天的人脉请求已用完，开通会员可继续添加", alert());
        // With the company also cleared the tap is still refused. The table holds exactly the 10
        // seeded rows, which shows that neither tap stored a request.
        service.getCurrentUser().company = "";
        a.getNavigationBarHelper().rightTextButton.performClick();
        idle();
        assertEquals(10, server.table("friendRequests").length());
    }

    @Test
    public void deepLinks() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rmtimgroup://grouppage?id=4")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must send the browsable group link to WelcomeActivity, checked as the first
        // match.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(WelcomeActivity.class.getName(), found.get(0).activityInfo.name);
        WelcomeActivity welcome = open(WelcomeActivity.class, link);
        // WelcomeActivity finishes by itself after handling the link, and waitFor polls until it
        // does.
        Harness.waitFor(() -> welcome.isFinishing());
        Intent group = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GroupIntroInfoActivity.class.getName(), group.getComponent().getClassName());
        // The group id 4 from the link's query travels as a long extra.
        assertEquals(4, group.getLongExtra("extra_intGroupId", 0));
        assertNotNull(shadowOf(welcome).getNextStartedActivity()); // the next screen, started before the link's
        // A bare activity carrying the profile link lets handleDeepLink be called directly; id
        // 10002 resolves to LINA.
        Activity a = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rmtprofile://profileDetail?id=10002"))).setup().get();
        ChatUtils.handleDeepLink(a);
        assertEquals(LINA, shadowOf(a).getNextStartedActivity().getLongExtra("extra_uid", 0));
        // A profile link with an empty id starts nothing.
        a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rmtprofile://profileDetail?id=")));
        ChatUtils.handleDeepLink(a);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // When signed out, even a valid group link leads to the sign-in screen Index2Activity
        // instead of the group.
        service.getCurrentUser().isLogin = false;
        a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rmtimgroup://grouppage?id=4")));
        ChatUtils.handleDeepLink(a);
        assertEquals(Index2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
