/*
 * Launches WelcomeActivity against a fresh server in each test and checks where it leads. leadsTo
 * waits until the activity has started another one, checks that it finished itself, and returns
 * the started class name. The server also collects start-up reports and ad show logs, which tests
 * read from server.store once they appear.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quadavik.app.reg.Index2Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The launcher leads to sign-in, the upgrade guide once per version, or the main screen; a start-up image ad. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    StubServer server;

    @Before
    public void start() throws Exception {
        // A new server for each test, shut down in stop(), so stored reports do not carry over.
        server = Harness.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    String leadsTo(WelcomeActivity w) throws Exception {
        // peek leaves the started intent queued, so getNextStartedActivity can still take it after
        // the finishing check.
        Harness.waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertTrue(w.isFinishing());
        return shadowOf(w).getNextStartedActivity().getComponent().getClassName();
    }

    WelcomeActivity open() {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup().get();
    }

    @Test
    public void signedOutLeadsToSignIn() throws Exception {
        assertEquals(Index2Activity.class.getName(), leadsTo(open()));
        // The start-up report arrives asynchronously, so the test waits for the key before
        // counting exactly one.
        Harness.waitFor(() -> server.store.has("startupReports"));
        assertEquals(1, server.store.getJSONArray("startupReports").length());
    }

    @Test
    public void signedInSeesTheUpgradeGuideOncePerVersionThenMain() throws Exception {
        // After Shop.start().stop(), the first launch shows the upgrade guide and the second, on
        // the same version, goes straight to MainActivity.
        Shop.start().stop();
        assertEquals(WelcomeOldUserUpgradeGuideActivity.class.getName(), leadsTo(open()));
        assertEquals(MainActivity.class.getName(), leadsTo(open()));
    }

    @Test
    public void imageAdShowsUntilSkipped() throws Exception {
        // A slot-0 image ad of type 1 with a 2-second skip, its image bytes served from the
        // server's file store.
        server.put("marketAds", new JSONObject().put("slot", 0).put("type", 1).put("skipSeconds", 2)
                .put("imgHref", server.putFile(new byte[] { 1, 2, 3 }, "jpg")));
        WelcomeActivity w = open();
        Harness.waitFor(() -> w.findViewById(R.id.welcome_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, w.findViewById(R.id.ad_image).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.ad_video).getVisibility());
        Button skip = (Button) w.findViewById(R.id.button_skip);
        // The skip label counts from skipSeconds, giving "跳过 2".
        assertEquals("跳过 2", skip.getText().toString());
        assertEquals("查看详情", ((Button) w.findViewById(R.id.button_go)).getText().toString());
        Harness.waitFor(() -> server.store.has("adShowLogs"));
        assertEquals(1, server.store.getJSONArray("adShowLogs").length());
        // Nothing starts while the ad is showing; only the skip click leads on to sign-in.
        assertNull(shadowOf(w).peekNextStartedActivity());
        skip.performClick();
        assertEquals(Index2Activity.class.getName(), leadsTo(w));
    }
}
