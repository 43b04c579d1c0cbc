/*
 * Shows a web page in a WebView under a title from the intent. A value starting with a slash is
 * resolved against ServiceManager.BASE_URL, and any other value loads as given.
 */
package com.quadavik;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ServiceManager;

/** A tools page: "extra_url" (a path on the server, or a full URL) under the title "extra_labelTitle". */
public class RMTToolsActivity extends AbstractBaseActivity {

    /**
     * These are paths for extra_url, joined to BASE_URL when loaded.
     */
    public static final String URL_BUSINESS_APP = "/jsp/businessApp.jsp";
    public static final String URL_LOAN_SERVICE = "/jsp/loanService.jsp";
    public static final String URL_CREDIT_CARD_SERVICE = "/jsp/creditCardService.jsp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rmt_tools);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(getIntent().getStringExtra("extra_labelTitle"));
        getNavigationBarHelper().showBackButton();
        String url = getIntent().getStringExtra("extra_url");
        WebView web = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        web.setWebViewClient(new WebViewClient());
        // For example, "/jsp/loanService.jsp" loads as BASE_URL followed by that path, while a
        // full URL with no leading slash passes through unchanged.
        web.loadUrl(url != null && url.startsWith("/") ? ServiceManager.BASE_URL + url : url);
    }
}
