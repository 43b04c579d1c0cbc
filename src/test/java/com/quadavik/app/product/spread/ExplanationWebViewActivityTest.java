package com.quadavik.app.product.spread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PRD-23: the explanation pages by type. */
@RunWith(RobolectricTestRunner.class)
public class ExplanationWebViewActivityTest {

    ExplanationWebViewActivity open(int type) {
        ServiceManager.BASE_URL = "http://127.0.0.1:1";
        return Robolectric.buildActivity(ExplanationWebViewActivity.class,
                new Intent().putExtra("extra_type", type)).setup().get();
    }

    String url(ExplanationWebViewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void spreadExplanationPage() {
        ExplanationWebViewActivity a = open(1);
        assertEquals(a.getString(R.string.text_spread_explanation), ((TextView) a.findViewById(R.id.nav_title)).getText().toString());
        assertEquals("http://127.0.0.1:1/jsp/pushProductDesc.jsp", url(a));
        assertEquals(View.GONE, a.findViewById(R.id.button).getVisibility());
        assertEquals("http://127.0.0.1:1/jsp/pushPurchase.jsp", url(open(2)));
    }

    @Test
    public void releaseRulesPageClosesWithItsButton() {
        ExplanationWebViewActivity a = open(0);
        assertEquals("http://127.0.0.1:1/jsp/pushProduct.jsp", url(a));
        a.findViewById(R.id.button).performClick();
        assertTrue(a.isFinishing());
        assertNull(url(open(7)));
    }
}
