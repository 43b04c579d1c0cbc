package com.bellatro.client.android.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page of the news module: loads "extra_url" in its WebView; the back control closes it. */
public class WebContentActivity extends AbstractBaseActivity {

    protected WebView webView;

    public final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /** Loads every page in this WebView. */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news_web);
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
