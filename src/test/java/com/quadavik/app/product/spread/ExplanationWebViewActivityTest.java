/*
 * Checks which page the explanation screen titles and loads for each type, both when started
 * directly with a type extra and when reached from a host screen's nav text button. The helpers
 * open the screen, reach it through a host screen, and read the last URL its web view loaded,
 * which the tests compare against paths on the stub server.
 */
package com.quadavik.app.product.spread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.ServerTestCase;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.purchase.PublishPurchaseActivity;

import org.junit.Test;

/** The explanation pages by type: 0 from the product editor's nav, 2 from the purchase form's. */
public class ExplanationWebViewActivityTest extends ServerTestCase {

    /** The page the nav's text button of a host screen opens. */
    ExplanationWebViewActivity fromNav(Class<? extends Activity> host) throws Exception {
        Activity a = open(host, new Intent());
        return tap(a, a.findViewById(R.id.nav_right_text), ExplanationWebViewActivity.class);
    }

    /**
     * The type is passed under "extra_type"; in these tests 1 gives the spread explanation and 7
     * matches no page, so the web view loads nothing and url() returns null.
     */
    ExplanationWebViewActivity open(int type) throws Exception {
        return open(ExplanationWebViewActivity.class, new Intent().putExtra("extra_type", type));
    }

    String url(ExplanationWebViewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Type 1 shows the spread title and hides the bottom button, while the purchase form's nav
     * leads to the purchase explanation page.
     */
    @Test
    public void spreadExplanationPage() throws Exception {
        ExplanationWebViewActivity a = open(1);
        assertEquals(a.getString(R.string.text_spread_explanation), ((TextView) a.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(server.url() + "/jsp/pushProductDesc.jsp", url(a));
        assertEquals(View.GONE, a.findViewById(R.id.button).getVisibility());
        assertEquals(server.url() + "/jsp/pushPurchase.jsp", url(fromNav(PublishPurchaseActivity.class)));
    }

    @Test
    public void releaseRulesPageClosesWithItsButton() throws Exception {
        // The product editor's nav leads to the release-rules page, and that page's button
        // finishes the screen.
        ExplanationWebViewActivity a = fromNav(ProductEditActivityV2.class);
        assertEquals(server.url() + "/jsp/pushProduct.jsp", url(a));
        a.findViewById(R.id.button).performClick();
        assertTrue(a.isFinishing());
        assertNull(url(open(7)));
    }
}
