/*
 * Runs an OAuth login page inside the web-content screen and turns its callback into an access
 * token. onCreate puts the login URL on the intent, then replaces the WebViewClient so that every
 * navigation loads in place except the callback URL. On the callback, doGetCode pulls the code
 * parameter and postGetToken requests the token. The screen closes with RESULT_OK while that
 * request is still running. A non-empty token and its expiry are stored on the shared connect
 * instance.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.net.URL;

import org.json.JSONObject;

public class LinkedInLoginActivity extends WebContentActivity {

	private String code;
	LinkedInConnect mLinkedInConnect;
	
	/**
	 * Splits the query on & and then on =, and the last code pair wins. Any exception, such as a
	 * URL with no query or a pair with no =, is logged, and code is left as it was.
	 */
	public void doGetCode(String url) {
		try {
			URL aURL = new URL(url);
			String query = aURL.getQuery();
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				String[] param = pair.split("=");
				String key = param[0];
				String value = param[1];
				if("code".equals(key)){
					code = value;
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("extra_url");
		// Falls back to the built login URL when no extra_url was passed. The chosen URL is
		// written back to the intent before super.onCreate.
		if (StringUtils.isEmpty(url)) {
			url = LinkedInConnect.getLinkedInLoginUrl();
		}
		getIntent().putExtra("extra_url", url);
		super.onCreate(savedInstanceState);
		mLinkedInConnect = LinkedInConnect.getInstance();
		webView.setWebViewClient(new MyWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(LinkedInConnect.Constants.OAUTH_CALLBACK_URL)) {
					doGetCode(url);
					postGetToken(code);
					// RESULT_OK is set and the back listener closes the screen as soon as the
					// callback is seen, before the token request finishes.
					setResult(RESULT_OK);
					BACK_CLICK_LISTENER.onClick(mNavLeftControl);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		
		
		mLabelTitle.setText(R.string.share_to_linkein_title);
		mNavLeftGroup.setVisibility(View.VISIBLE);
		mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		mNavRightGroup.setVisibility(View.INVISIBLE);
	}
	
	public void postGetToken(String code) {
		if(StringUtils.isNotEmpty(code)){
			String content = LinkedInConnect.getLinkedInTokenUrl(code);
			mLinkedInConnect.doGetLinkedInToken(this, content, new ApiCallback<JSONObject>() {
				@Override
				public void onError(Exception e) {
					showServiceError(e);
				}
				@Override
				public void onFinish(JSONObject data, ServiceCallback.RequestInfo reqInfo) throws Exception {
					{
						// expires_in defaults to 0 and the token is trimmed. An empty token leaves
						// the stored token and expiry unchanged.
						final long expiresIn = JSONUtils.getLong(data, "expires_in", 0L);
						String accessToken = JSONUtils.getString(data, "access_token", "") .trim();
						if (StringUtils.isNotEmpty(accessToken)) {
							mLinkedInConnect.mAccessToken = accessToken;
							mLinkedInConnect.setExpiresIn(expiresIn);
						}
					}					
				}
			});
			
		}
	}
}
