/*
 * Shows one of three server-hosted explanation pages in a WebView, picked by the integer intent
 * extra "extra_type". onCreate reads the type, sets the title, logs an event and shows or hides
 * the close button to match, sets up the navigation bar, and only then calls configureWebView.
 * That method applies the WebView settings, starts loading the page for the type, and attaches a
 * client that logs page starts, finishes and errors and hides the WebView when loading fails.
 */
package com.quadavik.app.product.spread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quadavik.R;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ServiceManager;

public class ExplanationWebViewActivity extends AbstractBaseActivity{
	
    private WebView webView;
    private Button button;
    /**
     * Read from "extra_type" with 0 as the default; a value other than 0, 1 or 2 loads no page and
     * leaves the title as the layout sets it.
     */
    private int explanationType;
    
    //finish按钮监听器
  	View.OnClickListener  finishClickListener = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			finish();
  		}
  	};
    
    
    /**
     * Needs webView to be assigned already, as onCreate does just before calling it. Caching is
     * off (LOAD_NO_CACHE), so each opening fetches the page from the server again.
     */
    public void configureWebView() {
        final WebSettings settings = this.webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);             // 允许访问文件
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(false);               // 不保存表格数据
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);
        
        // Each type maps to one path under ServiceManager.BASE_URL; for example, type 2 loads
        // BASE_URL + "/jsp/pushPurchase.jsp".
        if(this.explanationType == 0){
        	this.webView.loadUrl(ServiceManager.BASE_URL + "/jsp/pushProduct.jsp");
        } else if(this.explanationType == 1){
        	this.webView.loadUrl(ServiceManager.BASE_URL + "/jsp/pushProductDesc.jsp");
        } else if(this.explanationType == 2){
        	this.webView.loadUrl(ServiceManager.BASE_URL + "/jsp/pushPurchase.jsp");
        }

        WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.println("onPageFinished url=" + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.println("onPageStarted url=" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtils.println("onReceivedError errorCode=" + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the WebView is set GONE, which takes it out of the layout while
				// the rest of the screen stays.
				webView.setVisibility(View.GONE);
			}
        };

        this.webView.setWebViewClient(webViewClient);
    }
    
    
    /**
     * Same finish-animation code, 2, as the potential-user list screen returns.
     */
    @Override
    protected int getActivityFinishAnimationAction() {
    	return 2;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.product_high_quality);
    	super.onCreate(savedInstanceState);
    	
        this.explanationType = this.getIntent().getIntExtra("extra_type", 0);
        
        this.webView = (WebView) findViewById(R.id.webview);
        this.button = (Button)findViewById(R.id.button);
        this.button.setOnClickListener(finishClickListener);
        // Type 0 keeps the close button and logs a click event; types 1 and 2 share the
        // spread-explanation title and hide the button.
        if(this.explanationType == 0){
        	this.getNavigationBarHelper().titleText.setText(R.string.text_product_release_explanation);
        	EventTracker.logEvent(getMainActivity(), "PublishedGoodsclick", "\u53d1\u5e03\u5546\u54c1\u89c4\u5219\u8bf4\u660e\u70b9\u51fb");
        } else if(this.explanationType == 1 || this.explanationType == 2){
        	this.getNavigationBarHelper().titleText.setText(R.string.text_spread_explanation);
        	this.button.setVisibility(View.GONE);
        }
        getNavigationBarHelper().setup();
        // Hidden after setup() so the icon ends up invisible whatever setup does to it.
        this.getNavigationBarHelper().rightIcon.setVisibility(View.INVISIBLE);
        // Page loading starts only once the type, views and title are in place.
        configureWebView();
    }    
}
