/*
 * Shows a web page, a POSTed form result or an HTML string in a WebView, and acts as the native
 * side of that page. Before loading, onCreate adds session query parameters to the incoming URL
 * and fills them with the current user's values. It then sets up the view and the WebView.
 * PageWebViewClient decides for each link whether to open a native product screen, hand the link
 * to an outside app, or load it in place. A JavaScript bridge named "rmt" lets the page start
 * sharing, chats, image viewing, WeChat login and a paid marketing-service order. Payment and
 * WeChat results come back through onActivityResult, onEventMainThread and onResume, and go to the
 * shared shareHelper field or cause the page to reload.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.share.ShareContent;
import com.quadavik.app.msg.ImGroupActivityUserMemberListActivity;
import com.quadavik.event.CloseEvent;
import com.quadavik.pay.PayDialog;
import com.quadavik.pay.ShareHelper;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.exception.NetworkException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MarketingDialog;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.event.AuthEvent;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTML内容展示界面
 * 
 */
public class WebContentActivity extends AbstractBaseActivity implements OnClickListener {

	/**
	 * Back, forward and refresh buttons of the optional bottom bar all share this listener and
	 * work directly on the WebView history. The null check means a tap before the WebView is found
	 * does nothing.
	 */
	public final View.OnClickListener bottomNavListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null) {
				switch (v.getId()) {
				case R.id.left:
					webView.goBack();
					break;
				case R.id.right:
					webView.goForward();
					break;
				case R.id.refresh:
					webView.reload();
					break;
				}
			}
		}
	};

	/**
	 * When the "extar_back_action" extra is true, the back arrow steps back through WebView
	 * history and closes the screen only once there is nothing left to go back to. Otherwise every
	 * tap closes the screen at once.
	 */
	protected final View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backAction) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	};

	/**
	 * 当前加载的链接地址
	 */
	protected String url;

	/**
	 * Title taken from the "extra_labelTitle" extra. It is shown at start-up and is replaced as
	 * soon as a page reports its own title.
	 */
	protected String labelTitle;

	/**
	 * Read from the "extar_back_action" extra exactly as spelled, so callers must use that key.
	 */
	protected boolean backAction;
	/**
	 * These four values are used only when an "extra_html" string is given, as the arguments to
	 * loadDataWithBaseURL. With a null baseUrl the HTML has no base for relative links.
	 */
	public String baseUrl = null;
	public String encoding = "utf-8";
	public String historyUrl = null;
	public String mimeType = "text/html";

	protected WebView webView;
	protected ProgressBar loadingBar;
	protected View bottomNav;
	protected ImageButton leftButton;
	protected ImageButton rightButton;
	protected ImageButton refreshButton;

	private ConnectivityManager connectivityManager;

	private String parentActivityName;
	/** 主题模板ID */
	private int themeId;

	/**
	 * 是否显示底部导航条
	 */
	private boolean bottomViewShown;

	/**
	 * True when the parent activity is WelcomeActivity. It selects finish animation 3 instead of 2
	 * and swaps the back arrow for a close text button.
	 */
	private boolean fromWelcome;

	/**
	 * Null until the user picks a pay type in marketingServices. After that, onActivityResult and
	 * onEventMainThread pass payment results to whichever helper was created last.
	 */
	ShareHelper shareHelper;

	/** 是否需要显示底部分享条 */
	private boolean needBottomShare;
	/** 底部分享条布局 */
	protected View shareProductLayout;

	/** 微信好友 */
	private View weixinFriendButton;
	/** 微信朋友圈 */
	private View weixinMomentsButton;
	/** QQ好友 */
	private View qqFriendButton;
	/** QQ空间 */
	private View qzoneButton;
	/** 微博 */
	private View weiboButton;
	/** 领英 */
	private View linkedinButton;

	public boolean isBottomViewShown() {
		return bottomViewShown;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		// The animation code depends only on fromWelcome, which onCreate sets, so it is valid only
		// after onCreate has run.
		return fromWelcome ? 3 : 2;
	}

	/**
	 * This method is public and not final, so a subclass can supply another layout. That layout
	 * must still contain every view ID that onCreate looks up without a null check.
	 */
	public int getLayoutResId() {
		return R.layout.web_content;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		url = getIntent().getStringExtra("extra_url");
		if (StringUtils.isNotEmpty(url)) {
			if (url.indexOf("_SNID") == -1) {
				url += (url.indexOf("?") > 0 ? "&" : "?") + "_SNID=@SNID";
			}
			if (url.indexOf("_ActF") == -1) {
				url += (url.indexOf("?") > 0 ? "&" : "?") + "_ActF=@ACTF";
			}
			if (url.indexOf("_CU") == -1) {
				url += (url.indexOf("?") > 0 ? "&" : "?") + "_CU=@CU";
			}
			if (url.indexOf("clickUid") == -1) {
				url += (url.indexOf("?") > 0 ? "&" : "?") + "clickUid=@clickUid";
			}
			if (url.indexOf("appId") == -1) {
				url += (url.indexOf("?") > 0 ? "&" : "?") + "appId=@appId";
			}
			// The placeholders are replaced after all appends, so a placeholder the caller already
			// put in the URL is filled in too. SNID and ACTF are URL-encoded. The uid is
			// Base64-encoded, and trim removes the line break that the DEFAULT flag adds. If
			// encoding throws, the assignment never happens and the URL keeps the literal
			// placeholders.
			try {
				url = url
						.replace("@SNID",
								URLEncoder.encode(getCurrentUser().snid, "utf-8").trim())
						.replace("@ACTF",
								URLEncoder.encode(getCurrentUser().actf, "utf-8").trim())
						.replace("@CU",
								Base64.encodeToString(String.valueOf(getCurrentUser().getUid())
										.getBytes(), Base64.DEFAULT).trim())
						.replace("@clickUid", String.valueOf(getCurrentUser().getUid()))
						.replace("@appId", String.valueOf(App20Utils.getCurrentAppId()));
			} catch (UnsupportedEncodingException e) {
				LogUtils.printStackTrace(e);
			}
		}

		// The content view is set before super.onCreate, so the layout already exists when
		// base-class setup runs. getNavigationBarHelper is used later in this method.
		super.setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);

		// This may call finish() and start the native product screen, but onCreate keeps going, so
		// the rest of the setup and the page load still run for the closing activity.
		openProductDetailIfMatch();

		themeId = getIntent().getIntExtra("extra_theme_id", -1);
		bottomViewShown = getIntent().getBooleanExtra("extra_botoom_view_show", false);
		parentActivityName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
		backAction = getIntent().getBooleanExtra("extar_back_action", false);
		needBottomShare = getIntent().getBooleanExtra("extra_is_need_bottom_share", false);

		// 底部分享按钮初始化
		{
			// All six buttons get this activity as their listener whether or not the bar is
			// visible. The layout must contain every one of these IDs, or the setOnClickListener
			// calls throw.
			shareProductLayout = findViewById(R.id.share_product_layout);
			shareProductLayout.setVisibility(needBottomShare ? View.VISIBLE : View.GONE);
			weixinFriendButton = findViewById(R.id.image_share_weixin_friend);
			weixinMomentsButton = findViewById(R.id.image_share_weixin_moments);
			qqFriendButton = findViewById(R.id.image_share_qq_friend);
			qzoneButton = findViewById(R.id.image_share_qzone);
			weiboButton = findViewById(R.id.image_share_weibo);
			linkedinButton = findViewById(R.id.image_share_linkedin);

			weixinFriendButton.setOnClickListener(this);
			weixinMomentsButton.setOnClickListener(this);
			qqFriendButton.setOnClickListener(this);
			qzoneButton.setOnClickListener(this);
			weiboButton.setOnClickListener(this);
			linkedinButton.setOnClickListener(this);
		}

		// This must be set before isNetworkConnected is first called, which happens a few steps
		// below when choosing the cache mode.
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		webView = (WebView) findViewById(R.id.webView);
		bottomNav = findViewById(R.id.bottom_nav);
		// The bottom bar is optional in the layout. When it is missing, its buttons stay null, and
		// onPageFinished returns before it touches them.
		if (bottomNav != null) {
			leftButton = (ImageButton) bottomNav.findViewById(R.id.left);
			rightButton = (ImageButton) bottomNav.findViewById(R.id.right);
			refreshButton = (ImageButton) bottomNav.findViewById(R.id.refresh);

			bottomNav.setVisibility(isBottomViewShown() ? View.VISIBLE : View.GONE);
			leftButton.setOnClickListener(bottomNavListener);
			rightButton.setOnClickListener(bottomNavListener);
			refreshButton.setOnClickListener(bottomNavListener);
		}

		WebSettings webSettings = webView.getSettings();
		// 允许执行JS
		webSettings.setJavaScriptEnabled(true);

		webSettings.setLoadsImagesAutomatically(true);

		// The cache mode is chosen once at creation. Losing or regaining the network later does
		// not change it.
		if (isNetworkConnected()) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// 本地有缓存则使用，否则到网络加载。
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// The LinkedIn login subclass turns off caching and removes all cookies, so each login
		// starts with no stored session or cached page.
		if (this instanceof LinkedInLoginActivity) {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			CookieManager.getInstance().removeAllCookie();
		}

		// 文件流读取设置
		webSettings.setAllowFileAccess(true);

		// 页面适配
		webSettings.setUseWideViewPort(true);

		// 允许使用插件
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// 不记录密码
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		// 不支持缩放
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		// Zoom is off by default. The "extra_support_zoom" extra turns it on together with the
		// built-in zoom controls.
		if (getIntent().getBooleanExtra("extra_support_zoom", false)) {
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
		}

		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.setBackgroundResource(R.color.app_bgcolor);

		// Page scripts reach the methods of JavaScriptInterface as window.rmt.name(...). The
		// WebView calls them on a background thread, not the UI thread, which is why several of
		// them post their work to mHandler.
		webView.addJavascriptInterface(new JavaScriptInterface(), "rmt");

		labelTitle = getIntent().getStringExtra("extra_labelTitle");
		if (StringUtils.isNotEmpty(labelTitle)) {
			getNavigationBarHelper().titleView.setText(labelTitle);
		}
		// The right-hand "open in address bar" button is set up, but its container is made
		// invisible. When tapped, it passes the WebView's current URL, not the starting one.
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().setRightButton(getString(R.string.text_open_in_address_bar), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebContentActivity.this, WebContentHasAddressBarActivity.class).putExtra("extra_url", webView.getUrl()));
			}
		});
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().leftImageButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().leftImageButton.setImageResource(R.drawable.nav_control_back);
		getNavigationBarHelper().leftImageButton.setOnClickListener(backClickListener);

		// getPACN() is compared with WelcomeActivity's class name. finish() makes the same check
		// to decide whether to post a CloseEvent.
		fromWelcome = WelcomeActivity.class.getName().equals(getPACN());

		if (fromWelcome) {
			getNavigationBarHelper().leftImageButton.setVisibility(View.GONE);
			getNavigationBarHelper().leftTextButton.setVisibility(View.VISIBLE);
			getNavigationBarHelper().leftTextButton.setText("关闭");
			getNavigationBarHelper().leftTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// Load order: a non-empty "extra_html" wins. Otherwise the URL is loaded with GET, or with
		// POST when "extra_stringPostData" is non-empty; the body is the form string's bytes in
		// the platform default charset. If the HTML and the URL are both null, nothing is loaded.
		String formData = getIntent().getStringExtra("extra_stringPostData");

		final String html = getIntent().getStringExtra("extra_html");
		if (html != null && html.length() > 0) {
			webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
		} else if (url != null) {
			if (StringUtils.isEmpty(formData)) {
				webView.loadUrl(url);
			} else {
				// 采用HTTP协议的POST方式，即为使用HTTP协议的请求主体（HTTP Body）参数传递。
				webView.postUrl(url, formData.getBytes());
			}
			LogUtils.println("Load Url: " + url);
		}
	}

	/**
	 * A page alert becomes a native dialog. result.confirm() is called at once, so the script
	 * carries on without waiting for OK, and returning true suppresses the WebView's own alert.
	 */
	class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			new AlertDialog.Builder(WebContentActivity.this).setMessage(message)
					.setPositiveButton(R.string.text_ok, DialogListeners.okListener).show();
			result.confirm();
			return true;
		}

		/**
		 * An empty title is ignored here, so labelTitle stays. onPageFinished, however, sets the
		 * title whenever it is non-null, even when it is empty.
		 */
		@Override
		public void onReceivedTitle(WebView view, String titleText) {
			super.onReceivedTitle(view, titleText);
			if (StringUtils.isNotEmpty(titleText)) {
				getNavigationBarHelper().titleView.setText(titleText);
			}
		}
	}

	@SuppressLint("NewApi")
	class PageWebViewClient extends WebViewClient {

		private void showProgress() {
			if (loadingBar != null) {
				loadingBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The bar is hidden only while it is on screen, so repeated finish or error callbacks have
		 * no further effect.
		 */
		private void hideProgress() {
			if (loadingBar != null && loadingBar.isShown()) {
				loadingBar.setVisibility(View.GONE);
			}
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * After each load, the arrows switch to their "_dk" images when back or forward history
		 * exists.
		 */
		public void onPageFinished(WebView view, String url) {
			hideProgress();
			super.onPageFinished(view, url);
			String titleText = view.getTitle();
			if (titleText != null) {
				getNavigationBarHelper().titleView.setText(titleText);
			}

			if (webView == null || bottomNav == null) {
				return;
			}

			leftButton.setImageResource(webView.canGoBack() ? R.drawable.ic_jt_left_dk
					: R.drawable.ic_jt_left);
			rightButton.setImageResource(webView.canGoForward() ? R.drawable.ic_jt_right_dk
					: R.drawable.ic_jt_right);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Every load error, whatever its code, is reported as a generic NetworkException through
		 * the activity helper.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String url) {
			hideProgress();
			getActivityHelper().handleException(new NetworkException());
		}

		/**
		 * Every navigation hides the bottom share bar. Links with method=detailproduct are matched
		 * without regard to case. For example, "...?method=detailProduct&productId=42" is
		 * lowercased, "productid=42" is found, and 42 opens ProductDetailActivity. The regex
		 * guarantees digits, but a run too long for an int makes Integer.valueOf throw
		 * NumberFormatException.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			shareProductLayout.setVisibility(View.GONE);
			if (StringUtils.isNotEmpty(url)) {
				String lowerUrl = url.toLowerCase(Locale.getDefault());
				if (lowerUrl.contains("method=detailproduct")) {
					Matcher matcher = Pattern.compile("productid=\\d+").matcher(lowerUrl);
					if (matcher.find()) {
						String productIdSring = matcher.group().replace("productid=", "").trim();
						if (TextUtils.isDigitsOnly(productIdSring)) {
							int productId = Integer.valueOf(productIdSring);
							// The click is recorded only when the screen was opened for a theme,
							// meaning "extra_theme_id" was greater than 0.
							if (themeId > 0) {
								getAppService().recordAction("click_theme_product", "",
										0, productId, themeId, "",
										null);
							}
							Intent intent = new Intent(WebContentActivity.this,
									ProductDetailActivity.class);
							intent.putExtra("extra_productId", productId);
							startActivity(intent);
							// If the intercepted link is the screen's own URL, with the parameters
							// added, this screen closes once the native screen has started.
							if (url.equalsIgnoreCase(WebContentActivity.this.url)) {
								finish();
							}
							return true;
						}
					}
				}
			}
			// The method always returns true, so the WebView never navigates by itself. .apk links
			// and links to other hosts go to an outside app. Same-site links are loaded again
			// through view.loadUrl, with appId added if it is missing. Non-http schemes also go
			// outside. When no app can handle a link, the exception is swallowed and the tap does
			// nothing.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (url.toLowerCase(Locale.ENGLISH).contains(".apk") || !isOwnSite(url)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					String newUrl = url;
					if (newUrl.indexOf("appId") == -1) {
						newUrl += (newUrl.indexOf("?") > 0 ? "&" : "?") + "appId="
								+ App20Utils.getCurrentAppId();
					}
					view.loadUrl(newUrl);
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}
	}

	public final class JavaScriptInterface {

		AlertDialog mDialog;

		JavaScriptInterface() {

		}

		/**
		 * 加载用户信息
		 * 
		 * @param uid
		 *            产品发布者用户UID
		 * @param trueName
		 *            用户真实名称
		 * @param corpName
		 *            用户所属公司名称
		 */
		@JavascriptInterface
		public void productOwner(String trueName, String uid, String corpName) {
			// A non-numeric uid makes Long.valueOf throw. The uid is stored as a tag on the title
			// view and the helper's userClickListener is called as if the title had been tapped.
			// The title is then made unclickable.
			long userUid = Long.valueOf(uid);
			getNavigationBarHelper().titleView.setTag(R.id.tag_user_uid, userUid);
			getActivityHelper().userClickListener.onClick(getNavigationBarHelper().titleView);
			getNavigationBarHelper().titleView.setClickable(false);
		}

		@JavascriptInterface
		public void marketingServices(final int msId, final int selectedIndex, String versions) {
			final MarketingDialog dialog = new MarketingDialog(getMainActivity());
			dialog.setVersions(versions == null ? "" : versions);
			dialog.setOnSubmitListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The callback is also the Runnable whose run() reloads the page. postReload
					// queues it on mHandler, so reloads happen on the UI thread.
					ApiCallback callback = new ApiCallback() {

						private void postReload() {
							mHandler.post(this);
						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleException(e);
						}

						@Override
						public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
							handleResult((ImResponse) result, requestInfo);
						}

						@Override
						public void run() {
							// 刷新页面
							webView.reload();
						}

						@Override
						public void onStart() {
							getActivityHelper().showLoading();
						}

						@Override
						public void onComplete() {
							// The page reload is queued when the order request completes, whatever
							// the result, and again after a pay type is chosen and after payment
							// succeeds or fails.
							postReload();
							getActivityHelper().dismissLoading();
						}

						public void handleResult(ImResponse response,
								RequestInfo requestInfo) throws Exception {
							if (response.isSuccess()) {
								final double totalFee = JSONUtils.getDouble(
										response.data, "totalFee", 0);
								final int msId = JSONUtils.getInt(response.data,
										"msID", 0);
								final int id = JSONUtils.getInt(response.data, "id",
										0);

								mHandler.post(new Runnable() {
									@Override
									public void run() {

										// 支付
										final PayDialog payDialog = new PayDialog(
												WebContentActivity.this,
												totalFee,
												new PayDialog.Callback() {
													@Override
													public void onPayTypeSelected(int payType) {

														postReload();
														// 支付操作
														shareHelper = new ShareHelper(
																WebContentActivity.this,
																payType,
																new ShareHelper.Callback() {
																	@Override
																	public void onSuccess() {
																		// 支付成功后。更新提交状态。
																		getActivityHelper()
																				.showMessage("服务申请成功\n客服将尽快联系你");
																		postReload();
																	}

																	@Override
																	public void onFailure() {
																		getActivityHelper()
																				.showMessage("申请失败\n请先支付服务费");
																		postReload();
																	}
																}, false, 2);

														getAppService()
																.payMarketingService(msId,
																		id,
																		payType,
																		shareHelper);
													}
												});
										payDialog.closeButton
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														getActivityHelper()
																.showMessage("申请失败\n请先支付服务费");
														payDialog.dismiss();
													}
												});
										payDialog.setPayTitle("支付服务费");
										// The third payment option is always disabled. When the
										// current app id is 0 the second is always on; for other
										// apps it follows MultiAppConfigInfo.WXPayEnable.
										if (App20Utils.getCurrentAppId() == 0) {
											payDialog.setPayWaysEnabled(
													true,
													true,
													false);
										} else {
											payDialog.setPayWaysEnabled(
													true,
													MultiAppConfigInfo.WXPayEnable,
													false);
										}
										payDialog.showDialog();

										// The marketing dialog closes only once the pay dialog is
										// on screen. On failure it stays open so the user can
										// submit again.
										dialog.dismiss();
									}
								});

							} else if (StringUtils.isNotEmpty(response.message)) {
								getActivityHelper().showMessage(response.message);
							} else {
								getActivityHelper()
										.showMessage(getResources().getString(
												R.string.text_submit_failure));
							}

						}
					};

					// 申请营销推广
					getAppService().applyMarketingService(msId, selectedIndex,
							dialog.getSelectedVersion(), dialog.getContactName(),
							dialog.getContactPhone(), callback);
				}
			}).show();
		}

		@JavascriptInterface
		public void requestViewRMTImages(String currentPhotoId, String[] photoArray) {

			// Null or empty entries are dropped, and a null array gives an empty list.
			// currentPhotoId is passed as given, even if it is not in the list.
			ArrayList<String> photosArrayList = new ArrayList<String>();
			if (photoArray != null) {
				for (String string : photoArray) {
					if (StringUtils.isNotEmpty(string)) {
						photosArrayList.add(string);
					}
				}
			}

			Intent intent = new Intent(WebContentActivity.this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray", photosArrayList);
			intent.putExtra("extra_imageUrl", currentPhotoId);
			startActivity(intent);
		}

		/**
		 * 刷新当前页面
		 */
		@JavascriptInterface
		public void refresh() {
			// Reload is posted to mHandler because bridge calls arrive off the UI thread, and the
			// WebView must be used on its own thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.reload();
				}
			});
		}

		@JavascriptInterface
		public void requestProductPrice(String productIdString, String uidString, String remark) {
			// 询价
			int productId = Integer.valueOf(productIdString);
			// A non-numeric product id or uid makes the parse throw. When both match the extras
			// this screen was opened with, the screen just closes instead of sending another
			// inquiry.
			long friendUid = Long.valueOf(uidString);
			if (productId == getIntent().getIntExtra("extra_productId", 0)
					&& friendUid == getIntent().getIntExtra(
							"extra_friendUid", 0)) {
				finish();
			} else {
				getActivityHelper().sendProductInquiry(productId, friendUid, remark);

				EventTracker.onEvent(getMainActivity(),
						"Buy_BrowseCommodity_CommodityDetails_SendMessage_v170", "买_浏览商品_商品详情_询价");
			}

		}

		@JavascriptInterface
		public void openImGroupActivityMembers(long activityId) {
			Intent intent = new Intent(WebContentActivity.this,
					ImGroupActivityUserMemberListActivity.class);
			intent.putExtra("extra_longActivityId", activityId);
			startActivity(intent);
		}

		/**
		 * 跳转到简信界面
		 * 
		 * @param text
		 *            内容描述
		 * @param uid
		 *            用户UID
		 */
		@JavascriptInterface
		public void sendMsg(String text, String uid) {
			// Nothing happens when the uid is the current user's own, so a user cannot open a chat
			// with themselves.
			long userUid = Long.valueOf(uid);
			if (userUid != getCurrentUser().uid) {
				Intent intent = new Intent(WebContentActivity.this, MessageListActivity.class);
				intent.putExtra("extra_longUid", userUid);
				startActivity(intent);
			}
		}

		/**
		 * 分享
		 * 
		 * @param title
		 *            标题
		 * @param text
		 *            内容描述
		 * @param pic
		 *            图片
		 * @param link
		 *            链接
		 */
		@JavascriptInterface
		public void share(String title, String text, String pic, String link) {
			// The content type is fixed as "activity" for page-driven shares. productSnsShare uses
			// "product".
			ShareContent shareContent = new ShareContent(WebContentActivity.this,
					getMainActivity());
			shareContent.setShareContent("activity", title, text, pic, link);
			new ShareDialog(WebContentActivity.this, shareContent).show();
		}

		@JavascriptInterface
		public boolean copyText(String text) {
			// This uses the legacy text ClipboardManager. The boolean result goes back to the
			// calling script.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(text);
				Toast.makeText(WebContentActivity.this,
						R.string.text_tips_system_copy_successfully, Toast.LENGTH_SHORT).show();
				return true;
			} else {
				Toast.makeText(WebContentActivity.this, R.string.text_tips_system_copy_failure,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@JavascriptInterface
		public void productSnsShare(String productIdString, String uidString, String shareType) {
			// The loading indicator is shown before the request and dismissed in handleResult. The
			// callback's fields carry the parsed values from handleResult over to run().
			getActivityHelper().showLoading();
			int productId = Integer.valueOf(productIdString);
			long uid = Long.valueOf(uidString);
			getAppService().getProductShareInfo(shareType, productId, uid, new ApiCallback() {

				int productIdValue;
				long productUid;
				String productName;
				String productDescription;
				String salesArea;
				JSONObject basicInfo;
				JSONArray picList;
				String picUrl = "";
				double price;
				int isDelete;

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
					handleResult((JSONObject) result, requestInfo);
				}

				public void handleResult(JSONObject response, RequestInfo requestInfo)
						throws Exception {
					getActivityHelper().dismissLoading();
					JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result",
							JSONUtils.EMPTY_JSONOBJECT);
					basicInfo = JSONUtils.getJSONObject(jsonResult, "basicInfo",
							JSONUtils.EMPTY_JSONOBJECT);
					productIdValue = JSONUtils.getInt(basicInfo, "id", 0);
					productUid = JSONUtils.getLong(basicInfo, "uid", 0L);
					productName = JSONUtils.getString(basicInfo, "name", "").trim();
					productDescription = JSONUtils.getString(basicInfo, "description",
							"").trim();
					salesArea = JSONUtils.getString(basicInfo, "salesArea", "")
							.trim();

					price = JSONUtils.getDouble(basicInfo, "price", 0D);
					isDelete = JSONUtils.getInt(basicInfo, "isDelete", 0);
					picList = JSONUtils.getJSONArray(jsonResult, "picList",
							JSONUtils.EMPTY_JSONARRAY);
					// The basicInfo pic is preferred, with the first picList url as a fallback.
					// For example, an empty pic and picList [{"url":"a.jpg"}] give "a.jpg". With
					// neither, picUrl is "".
					picUrl = JSONUtils.getString(basicInfo, "pic", "").trim();
					if (StringUtils.isEmpty(picUrl) && JSONUtils.isNotEmpty(picList)) {
						picUrl = JSONUtils.getString(picList.optJSONObject(0), "url",
								"");
					}
					// Posting the callback itself runs run() on the UI thread, where the share
					// dialog is built.
					mHandler.post(this);
				}

				@Override
				public void run() {

					ShareContent shareContent = new ShareContent(WebContentActivity.this,
							getMainActivity());
					shareContent.setProductShareContent("product", productName, productDescription, productIdValue,
							productUid, picUrl);
					new ShareDialog(getMainActivity(), shareContent).show();
				}
			}, null);
		}

		@JavascriptInterface
		public void openWeChatLogin() {
			// Only a toast is shown when WeChat is not installed. Otherwise a user-info auth
			// request is sent, with a fresh time-stamped state that is also kept in
			// WeiXin.StateConstant.OTHER_STATE. The returned code is picked up later by
			// bindWeChatAccount in onResume.
			IWXAPI api = WeiXin.getInstance(getMainActivity()).iwxapi;
			if (!api.isWXAppInstalled()) {
				Toast.makeText(WebContentActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
			} else {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				WeiXin.StateConstant.OTHER_STATE = "other_state_" + System.currentTimeMillis();
				req.state = WeiXin.StateConstant.OTHER_STATE;
				api.sendReq(req);
			}
		}

		@JavascriptInterface
		public void addCardExchangedUidMarkAtRuntime(String exchangedUid) {
			try {
				// A uid that cannot be parsed, or any other failure, is caught and logged, so the
				// call has no effect and the script sees no error.
				getCurrentUser().addCardExchangedUid(Long.valueOf(exchangedUid));
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
	}

	// 是否有网络
	public final boolean isNetworkConnected() {
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void finish() {
		// Every way of closing the screen goes through here. A screen opened from WelcomeActivity
		// also posts CloseEvent(6) so subscribers can react.
		if (WelcomeActivity.class.getName().equals(getPACN())) {
			EventBus.getDefault().post(new CloseEvent(6));
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the most recently created shareHelper gets the result. Before any payment it is
		// null and the result is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHelper != null) {
			shareHelper.handleActivityResult(data);
		}
	}

	@Override
	public void onClick(View v) {
		// Sends taps on the six share buttons to their on-share methods. Any other view ID is
		// ignored.
		switch (v.getId()) {
		case R.id.image_share_weixin_friend:
			onShareWeixinFriend();
			break;
		case R.id.image_share_weixin_moments:
			onShareWeixinMoments();
			break;
		case R.id.image_share_qq_friend:
			onShareQqFriend();
			break;
		case R.id.image_share_qzone:
			onShareQzone();
			break;
		case R.id.image_share_weibo:
			onShareWeibo();
			break;
		case R.id.image_share_linkedin:
			onShareLinkedin();
			break;
		default:
			break;
		}
	}

	// 微信好友
	public void onShareWeixinFriend() {
	}

	// 微信朋友圈
	public void onShareWeixinMoments() {
	}

	// QQ好友
	public void onShareQqFriend() {
	}

	// QQ空间
	public void onShareQzone() {
	}

	// 微博
	public void onShareWeibo() {
	}

	// 领英
	public void onShareLinkedin() {
	}

	/** 微信回调事件 */
	public void onEventMainThread(AuthEvent event) {
		// WeChat response codes are mapped to payment outcomes: 0 passes 0, -2 and -3 both pass 1,
		// and any other code is ignored. Events that arrive before a shareHelper exists are
		// dropped.
		if (event != null && event.resp != null && shareHelper != null) {
			switch (event.resp.errCode) {
			case 0:
				shareHelper.onPayResult(0);
				break;
			case -2:
				shareHelper.onPayResult(1);
				break;
			case -3:
				shareHelper.onPayResult(1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking on every resume lets the screen pick up a WeChat login that finished while
		// WeChat was in front.
		bindWeChatAccount();
	}

	private final void bindWeChatAccount() {
		// The static code is read and cleared before use, so a later resume does not bind the same
		// login twice.
		final String authCode = WXEntryActivity.authCode;
		WXEntryActivity.authCode = null;
		if (StringUtils.isNotEmpty(authCode)) {
			LogUtils.v("rmt_weixin", "正在使用微信登录，链接获取...");

			// The code is exchanged for an access token response whose openid is then bound to the
			// account. The toast, the stored openid and the page reload all happen in the inner
			// onComplete.
			WeiXin.getInstance(this).doGetAccessToken(authCode, new ApiCallback() {
				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
					handleResult((JSONObject) result, requestInfo);
				}

				public void handleResult(JSONObject response, RequestInfo requestInfo)
						throws Exception {
					final String openId = JSONUtils.getString(response, "openid",
							"").trim();

					LogUtils.v("rmt_weixin", "正在使用微信登录，openid = " + openId);

					getActivityHelper().showLoadingMessage(R.string.text_binding_wechat);
					getAppService().bindWeChatOpenId(openId, new ApiCallback() {

						// The default is -1 and only 1 counts as success, so an error or a missing
						// "back" value shows the failure toast.
						private int bindResult = -1;

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleException(e);
						}

						@Override
						public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
							handleResult((JSONObject) result, requestInfo);
						}

						public void handleResult(JSONObject response, RequestInfo requestInfo)
								throws Exception {
							bindResult = JSONUtils.getInt(
									JSONUtils.getJSONObject(response, "Result",
											JSONUtils.EMPTY_JSONOBJECT), "back", -1);
						}

						@Override
						public void onComplete() {
							// Once the activity is finishing, nothing else happens: no toast, no
							// openid is stored, no reload, and the loading message is not
							// dismissed here.
							if (!isFinishing()) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WebContentActivity.this,
												bindResult == 1 ? R.string.text_bind_successful
														: R.string.text_bind_failure,
												Toast.LENGTH_SHORT).show();
									}
								});
								if (bindResult == 1) {
									getCurrentUser().weChatOpenId = openId;
								}
								getActivityHelper().dismissLoading();
								// 将微信OpenId填入当前页面URL的weChatOpenId参数后重新加载 (on the UI thread, as WebView requires)
								mHandler.post(new Runnable() {
								@Override
								public void run() {
								String urlString = webView.getUrl();
								if (StringUtils.isNotEmpty(urlString)) {
									// A URL ending in "weChatOpenId=" gets the id added at the
									// end. "?a=1&weChatOpenId=&b=2" becomes
									// "?a=1&weChatOpenId=XYZ&b=2". Any other URL is loaded again
									// unchanged.
									if (urlString.endsWith("weChatOpenId=")) {
										urlString += getCurrentUser().weChatOpenId;
									} else if (urlString.contains("weChatOpenId=&")) {
										urlString = urlString.replace("weChatOpenId=&",
												"weChatOpenId=" + getCurrentUser().weChatOpenId
														+ "&");
									}
									webView.loadUrl(urlString);
								} else {
									webView.reload();
								}
								}
								});
							}
						}
					});

				}
			});
		}
	}

	/** A link to the app's server or to the site this screen opened; a page elsewhere opens outside, without the bridge. */
	private boolean isOwnSite(String link) {
		String host = Uri.parse(link).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(ServiceManager.baseUrl).getHost())
				|| url != null && host.equalsIgnoreCase(Uri.parse(url).getHost()));
	}

	private void openProductDetailIfMatch() {
		// The fixed product-page prefix is matched as a case-sensitive substring. The screen then
		// closes itself and opens the native product screen with friendUid 0. A missing or
		// non-numeric productId makes Integer.valueOf throw.
		if (url != null
				&& url.contains("http://api.portal.example/h5/product.do?method=detailProduct&productId=")) {
			finish();
			int productId = Integer.valueOf(Uri.parse(url).getQueryParameter("productId"));
			Intent intent = new Intent(WebContentActivity.this, ProductDetailActivity.class);
			intent.putExtra("extra_productId", productId);
			intent.putExtra("extra_friendUid", 0);
			startActivity(intent);
		}
	}
}
