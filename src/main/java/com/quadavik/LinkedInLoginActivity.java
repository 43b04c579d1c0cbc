/*
 * Runs LinkedIn sign-in in the inherited web view and turns it into an account binding or a
 * quick-bind login. When a loaded page is under the redirect address, its authorization code is
 * exchanged for a token kept on the LinkedInConnect singleton. openProductDetailIfMatch then
 * either caches that token for the logged-in user or fetches the LinkedIn profile id.
 * loginSucceeded records success, and onDestroy uses it to post an event naming the caller's
 * class.
 */
package com.quadavik;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ActivityTargetEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.net.URL;

import org.json.JSONObject;

/**
 * 领英登陆界面
 */
public class LinkedInLoginActivity extends WebContentActivity {
	/**
	 * Set from extra_slideDownGone; it picks the navigation bar style and the finish animation
	 * value.
	 */
	private boolean slideDownGone = false;
	private boolean loginSucceeded = false;
	private String callbackClassName;
	String authCode;

	LinkedInConnect linkedInConnect;

	/**
	 * 已取得token时，绑定领英账号或用领英账号登陆
	 */
	private void openProductDetailIfMatch() {
		// Does nothing unless the singleton holds a non-empty token.
		if(StringUtils.isNotEmpty(LinkedInConnect.getInstance().mAccessToken)){
			getActivityHelper().showLoadingDialog(getCurrentUser().isLogin ? R.string.text_binding_linkedin : R.string.text_loading);
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					// A logged-in user is binding: the token is saved under the user's uid and the
					// screen closes with RESULT_OK without a profile request.
					if(getCurrentUser().isLoggedIn()) {
						// 授权成功
						// 本地缓存token
						LinkedInConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
						getActivityHelper().setDataChanged(true);
						getActivityHelper().dismissLoadingDialog();
						setResult(RESULT_OK);
						loginSucceeded = true;
						finish();
					} else {
						// 认证登陆
						linkedInConnect.getMyProfileInfo(LinkedInLoginActivity.this, linkedInConnect.mAccessToken, new ApiCallback() {
							@Override
							public void onError(Exception ex) {
								getActivityHelper().showError(ex);
							}
							public void handleResult(JSONObject jsonResults, ServiceCallback.RequestInfo requestInfo) throws Exception {
								String linkedInId = JSONUtils.getString(jsonResults, "id", "");

								// The other quick-bind ids are cleared, so the LinkedIn id is the
								// only one set on the current user.
								getCurrentUser().__quickBindTencentQQOpenId = "";
								getCurrentUser().__quickBindSinaWeiboId = 0;
								getCurrentUser().__quickBindLinkedInId = linkedInId;
								getCurrentUser().__quickBindWechatOpenId = "";

								// With no profile id the screen still closes, but without
								// RESULT_OK, and loginSucceeded stays false, so onDestroy posts
								// nothing.
								if(StringUtils.isNotEmpty(getCurrentUser().__quickBindLinkedInId)) {
									// 登陆成功
									setResult(RESULT_OK);
									loginSucceeded = true;
								}
								getActivityHelper().dismissLoadingDialog();
								
								finish();
							}

							@Override
							public void onFinish(Object results, ServiceCallback.RequestInfo requestInfo) throws Exception {
								this.handleResult((JSONObject) results, requestInfo);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Scans the query for a case-insensitive code key: for code=abc&state=xyz it stores abc. A
	 * later code pair overwrites an earlier one. A pair without '=' or a URL without a query
	 * throws, which is logged and ends the scan.
	 */
	public void extractAuthCode(String s) {
		try {
			String[] ss = new URL(s).getQuery().split("&");
			for (String string : ss) {
				String[] value = string.split("=");
				String key = value[0];
				String paramValue = value[1];
				if ("code".equalsIgnoreCase(key)) {
					authCode = paramValue;
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}
	
	public void fetchAccessToken(String authCode){
		// An empty code skips the exchange, so no callback runs and openProductDetailIfMatch is
		// not reached.
		if (StringUtils.isNotEmpty(authCode)) {
			String url = LinkedInConnect.getLinkedInTokenUrl(authCode);
			LinkedInConnect.getInstance().doGetLinkedInToken(this, url, new ApiCallback() {
				@Override
				public void onError(Exception ex) {
					getActivityHelper().showError(ex);
				}
				public void handleResult(JSONObject jsonResults, ServiceCallback.RequestInfo requestInfo) throws Exception {
					String access_token;
					long expires_in;

					expires_in  = JSONUtils.getLong(jsonResults, "expires_in", 0);
					access_token = JSONUtils.getString(jsonResults, "access_token", "").trim();
					// Only a non-empty token is stored, with its expiry. Either way
					// openProductDetailIfMatch runs and decides from the singleton's token.
					if (StringUtils.isNotEmpty(access_token)) {
						LinkedInConnect.getInstance().mAccessToken = access_token;
						LinkedInConnect.getInstance().setExpiresIn(expires_in);
					} else {
						getActivityHelper().dismissLoadingDialog();
					}
					
					openProductDetailIfMatch();
				}

				@Override
				public void onFinish(Object results, ServiceCallback.RequestInfo requestInfo) throws Exception {
					this.handleResult((JSONObject) results, requestInfo);
				}
			});
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return slideDownGone ? 3 : 2;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Falls back to the LinkedIn login address when no URL is given. This is set before
		// super.onCreate, so the intent already carries it during the inherited setup.
		if (StringUtils.isEmpty(getIntent().getStringExtra("extra_url"))) {
			getIntent().putExtra("extra_url", LinkedInConnect.getLinkedInLoginUrl());
		}

		super.onCreate(savedInstanceState);
		callbackClassName = getIntent().getStringExtra("extra_stringClassNameForStart");
		linkedInConnect = LinkedInConnect.getInstance();
		slideDownGone = getIntent().getBooleanExtra("extra_slideDownGone", false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 跳转到回调地址时，取出授权码换取token
				if (url.startsWith(Domain.linkedin_redirect)) {
					getActivityHelper().showLoadingDialog(R.string.text_3rd_connected_firsting);
					extractAuthCode(url);
					if (StringUtils.isEmpty(authCode)) {
						getActivityHelper().dismissLoadingDialog();
					}
					fetchAccessToken(authCode); // 获取token信息
				}
			}
		});

		getNavigationBarHelper().titleView.setText(R.string.text_bind_linkedin);
		if (slideDownGone) {
			getNavigationBarHelper().setSlideDownGoneStyle();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A class name that cannot be loaded is ignored, and no event is posted.
		if(loginSucceeded && StringUtils.isNotEmpty(callbackClassName)) {
			Class<?> c = null;
			try {
				c = Class.forName(callbackClassName);
			} catch (ClassNotFoundException e) {
			}
			if (c != null) {
				EventBus.getDefault().post(new ActivityTargetEvent(c));
			}
		}
	}
}
