/*
 * Runs the launch screen: a splash or per-app screen, one market ad, base data loaded on a worker
 * thread, then routing onward. onCreate posts initRunnable after 250 ms. initRunnable starts the
 * ad request and a thread that may fetch the user's news, loads data and constants, and posts
 * navigateRunnable 1250 ms later. The adShown flag links the two paths: while an ad shows,
 * navigateRunnable does nothing. The skip button, the countdown or a CloseEvent with action 6
 * clear the flag and call navigateRunnable directly.
 */
package com.quadavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.reg.Index2Activity;
import com.quadavik.event.CloseEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.AppConfig;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.DebugLogger;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.util.ImageLoader2;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.constant.ChatConfigConstant;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页面
 * 
 * 
 */
final public class WelcomeActivity extends AbstractBaseActivity {

    /**
     * Holds the news response only when its Result.UserNewsArray is non-empty. It is reset to null
     * in every onCreate.
     */
    public static JSONObject cachedNewsJson = null;
    /**
     * True from the moment the news request is sent until its onComplete runs; it is also reset in
     * onCreate.
     */
    public static boolean newsLoading = false;

    @ViewInject(R.id.ad_image)
    private SimpleDraweeView adImage;
    @ViewInject(R.id.ad_video)
    private VideoView adVideo;
    @ViewInject(R.id.ad_webview)
    private WebView adWebView;

    @ViewInject(R.id.button_skip)
    private Button skipButton;
    @ViewInject(R.id.button_go)
    private Button detailButton;

    @ViewInject(R.id.welcome_layout)
    private View welcomeLayout;

    @ViewInject(R.id.img_sf_logo)
    private ImageView sfLogo;

    /**
     * 多APP启动界面
     */
    @ViewInject(R.id.more_app_welcome_layout)
    private View moreAppLayout;
    @ViewInject(R.id.text_app_name)
    private TextView appNameText;
    @ViewInject(R.id.more_app_welcome_image)
    private SimpleDraweeView moreAppImage;

    /**
     * 初始化线程
     */
    final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // The returned services are discarded; these calls are made only for their effect
            // before the services are used below.
            getAppService();
            getNewsAppService();
            // A uid of zero or less is counted as a new user for analytics, the same test
            // navigateRunnable uses for "not logged in".
            if(getCurrentUser().uid <= 0L) {
                EventTracker.onEvent(getMainActivity(), "NewUser");
            }
            loadAd();
            // The network, file and constant loading below runs on this separate thread. Only
            // navigateRunnable is posted back to the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // News is requested only for a complete profile with an industry code. The
                    // 1250 ms sleep that follows delays the rest of the thread, so with news the
                    // wait before navigation is about 2.5 s plus loading time. The callback
                    // signals completion with CloseEvent 8.
                    if (getCurrentUser().isProfileComplete() && StringUtils.isNotEmpty(getCurrentUser().personIUCode)) {
                        newsLoading = true;
                        getAppService().getUserNews(1, 0, getCurrentUser().personIUCode, new ApiCallback() {
                            public void handleNews(JSONObject response, RequestInfo reqInfo) throws Exception {
                                // A missing Result or UserNewsArray falls back to empty defaults,
                                // so such a response is simply not cached.
                                JSONArray newsJsonArray = JSONUtils.getJSONArray(
                                        JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT),
                                        "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
                                if (JSONUtils.isNotEmpty(newsJsonArray)) {
                                    cachedNewsJson = response;
                                }
                            }

                            @Override
                            public void onComplete() {
                                newsLoading = false;
                                EventBus.getDefault().post(new CloseEvent(8));
                            }

                            @Override
                            public void onFinish(Object response, RequestInfo reqInfo) throws Exception {
                                handleNews((JSONObject) response, reqInfo);
                            }
                        });
                        try {
                            Thread.sleep(1250);
                        } catch (Exception ex) {
                            LogUtils.printStackTrace(ex);
                        }
                    }
                    // These steps run in this order on the worker thread: the industry tree, base
                    // data and icons, the chat account, then each constant table. Navigation is
                    // scheduled only after all of them return.
                    getNewsAppService().doGetIndustryTree(null);
                    getAppService().loadBaseData();
                    getNewsAppService().initIndustryIcons(WelcomeActivity.this);
                    ChatAccountHelper.init(getRmtApplication());
                    MultiAppConfigInfo.initRawIndustry(WelcomeActivity.this, true);
                    UserIndustryConstant.initRawIndustry(WelcomeActivity.this, true);
                    ProductIndustryConstantNew.initRawIndustry(WelcomeActivity.this, true);
                    UserIdentityConstant.initRawIdentity(WelcomeActivity.this, true);
                    SysConfigThirdAppKeySecretRedirectUrlConstant.initRawData(WelcomeActivity.this, true);
                    ChatConfigConstant.initRawData(WelcomeActivity.this, true);
                    ProductFabricAndAutoPartsConstant.initRawIndustry(WelcomeActivity.this, true);
                    CityAreaConstant.initRawCityArea(WelcomeActivity.this, true);
                    PersonIndustry2ProductIndustry.initIndustryMap(WelcomeActivity.this, true);
                    AppConfig.initAppConfig(WelcomeActivity.this, true);
                    DebugLogger.log("测试");
                    // If an ad is already showing when this fires, navigateRunnable does nothing
                    // and the ad path takes over.
                    mHandler.postDelayed(navigateRunnable, 1250);
                }
            }).start();
        }
    };

    /**
     * 跳转Runnable
     */
    final Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // While an ad is shown, the timed call is ignored. After finish(), any later call from
            // the ad path is ignored too, so navigation happens at most once.
            if(!adShown && !isFinishing()) {
                Intent intent;
                if (getCurrentUser().uid <= 0L || !getCurrentUser().isLogin) { // 未登录
                    intent = new Intent(WelcomeActivity.this, Index2Activity.class);
                } else {
                    String appVersion = WelcomeActivity.this.getString(R.string.app_version);
                    // Each user id has its own preferences file holding the last seen app version
                    // under key v. Example: app_version 2.1 against a stored 2.0, or against
                    // nothing, which gives -1, writes 2.1 and opens the upgrade guide. The next
                    // launch finds a match and goes to MainActivity.
                    SharedPreferences preferences = getSharedPreferences("__local_app_version_" + getCurrentUser().uid, Context.MODE_PRIVATE);
                    String localVersion = preferences.getString("v", "-1");
                    if (appVersion.equals(localVersion)) {
                        intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    } else {
                        preferences.edit().putString("v", appVersion).commit();
                        intent = new Intent(WelcomeActivity.this, WelcomeOldUserUpgradeGuideActivity.class);
                    }
                }
                startFadeActivity(intent);

                // The deep link is handled after the next screen is started and before this one
                // finishes.
                ChatUtils.handleDeepLink(WelcomeActivity.this);

                finish();

                // Startup is reported after finish(), once per navigation that passes the guard
                // above.
                getAppService().reportStartup(0, null);
            }
        }
    };

    /**
     * Always false, so the statistics setup in onCreate always runs.
     */
    private final boolean isStatDisabled() {
        return false;
    }

    /**
     * Set true once the ad view is on screen. While it is true, navigateRunnable ignores the timed
     * call from the worker thread.
     */
    private boolean adShown = false;

    private final void loadAd() {
        // Requests an ad for the user's industry code, or an empty code when the profile is
        // incomplete. The callback object is also the Runnable that displays the ad once posted to
        // the handler. Its fields carry the chosen ad and the remaining skip seconds from the
        // response handling to the display.
        getAppService().getMarketAd(0, getCurrentUser().isProfileComplete() ? getCurrentUser().personIUCode : "", new ApiCallback(){
            MarketAdBeans.MarketAdBean marketAd;
            int skipSeconds = 0;

            public void handleAd(ImResponse imResponse, RequestInfo reqInfo) throws Exception {
                // Only the first ad in the response is used. With none, nothing is shown and the
                // timed navigation proceeds as usual.
                marketAd = new MarketAdBeans(imResponse.jsonData, true).first();
                if(marketAd != null) {
                    if(marketAd.isImage()) {    // image ad
                        // If the view has not been laid out yet its size is 0, so it is measured
                        // unconstrained. Example: a 1080x1920 view turns an address with no query
                        // into address?imageView2/1/w/1080/h/1920. An address that already
                        // contains ? is left alone.
                        int width = adImage.getWidth();
                        int height = adImage.getHeight();
                        if(width == 0 || height == 0) {
                            adImage.measure(0, 0);
                            width = adImage.getMeasuredWidth();
                            height = adImage.getMeasuredHeight();
                        }
                        if(width != 0 && height != 0 && StringUtils.isNotEmpty(marketAd.imgHref) &&
                                marketAd.imgHref.indexOf("?") == -1) {
                            marketAd.imgHref = marketAd.imgHref + "?imageView2/1/w/" + width + "/h/" + height;
                        }
                    }
                    skipSeconds = marketAd.skipSeconds;
                    // The cache key is the hash of the possibly resized address, and run()
                    // recomputes the same hash, so the download and the display refer to one cache
                    // file.
                    final String adCacheKey = getAppService().getHash(marketAd.imgHref);
                    File adFile = getAppService().getCacheFile(adCacheKey);
                    if(!adFile.exists() && adFile.length() <= 0L) {
                        // The bytes are fetched synchronously inside the callback, before the
                        // display is posted, so the ad is shown from a file already written.
                        byte[] adBytes = IOUtils.getByteArrayData(marketAd.imgHref);
                        getAppService().putCache(adCacheKey, adBytes);
                    }
                    // Only image, gif and video ads are displayed; any other kind is cached but
                    // not shown.
                    if(marketAd.isImage() || marketAd.isGif() || marketAd.isVideo()) {
                        mHandler.post(this);
                    }
                }
            }

            @Override
            public void onFinish(Object response, RequestInfo reqInfo) throws Exception {
                handleAd((ImResponse) response, reqInfo);
            }

            @Override
            public void run() {
                // If the activity is already finishing, for example because the user was routed on
                // before the ad arrived, the ad is not shown.
                if(!isFinishing()) {
                    adShown = true;
                    welcomeLayout.setVisibility(View.GONE);
                    // A skip time of zero or less shows a plain skip label and starts no
                    // countdown.
                    if(skipSeconds <= 0) {
                        skipButton.setText(R.string.text_skip);
                    } else {
                        skipButton.setText(getString(R.string.text_skip) + " " + skipSeconds);
                    }
                    skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the flag first lets navigateRunnable pass its guard.
                            adShown = false;
                            navigateRunnable.run();
                        }
                    });
                    detailButton.setText(R.string.text_see_detail);
                    detailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivityHelper().openMarketAd(marketAd);
                        }
                    });

                    // The ad is displayed from the local cache file, not from the remote address.
                    final Uri adUri = Uri.fromFile(getAppService().getCacheFile(getAppService().getHash(marketAd.imgHref)));
                    if(marketAd.isImage()) {
                        adImage.setVisibility(View.VISIBLE);
                        ImageLoader2.displayUri(adImage, adUri);
                    } else {
                        adImage.setVisibility(View.GONE);
                    }
                    if(marketAd.isVideo()) {
                        adVideo.setVisibility(View.VISIBLE);
                        adVideo.setVideoURI(adUri);
                        adVideo.start();
                        adVideo.requestFocus();
                    } else {
                        adVideo.setVisibility(View.GONE);
                    }
                    if(marketAd.isGif()) {
                        adWebView.setVisibility(View.VISIBLE);
                        // A GIF is wrapped in a small HTML page that fills the view and centres
                        // the image vertically on white. The page is loaded with no base URL and
                        // points at the cached file's file address.
                        String html = "<html><style type='text/css'>*{padding:0;margin:0;width:100%;height:100%;}</style>" +
                                    "<body bgcolor='#fff' style='display:table;'><div style='display:table-cell;vertical-align:middle;'>" +
                                            "<img src='"+adUri.toString()+"' style='height:auto;'/></div></body></html>";
                        adWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        adWebView.setHorizontalScrollBarEnabled(false);
                        adWebView.setVerticalScrollBarEnabled(false);
                        adWebView.getSettings().setLoadWithOverviewMode(true);
                        adWebView.getSettings().setBuiltInZoomControls(false);
                    } else {
                        adWebView.setVisibility(View.GONE);
                    }
                    // Countdown trace with skipSeconds 3: the label starts at "skip 3" and, every
                    // 1100 ms, reads 2, then 1, then plain skip at 0. On the fourth tick the value
                    // reaches -1 and navigation runs, about 4.4 s after the ad appeared.
                    if(skipSeconds > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                skipSeconds --;
                                if(skipSeconds <= 0) {
                                    skipButton.setText(R.string.text_skip);
                                } else {
                                    skipButton.setText(getString(R.string.text_skip) + " " + skipSeconds);
                                }
                                if(skipSeconds >= 0) {
                                    mHandler.postDelayed(this, 1100);
                                } else {
                                    adShown = false;
                                    navigateRunnable.run();
                                }
                            }
                        }, 1100);
                    }

                    // The ad is reported as shown each time it is displayed, with no result
                    // handling.
                    getAppService().reportMarketAdShown(marketAd.id, null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle me) {
        // The static news state is cleared first, so values left from a previous launch are not
        // read in this one.
        cachedNewsJson = null;
        newsLoading = false;
        // The layout is set before super.onCreate. The annotated fields, such as welcomeLayout,
        // are then used directly with no lookup in this class.
        setContentView(R.layout.welcome_20151026);
        super.onCreate(me);
        welcomeLayout.setVisibility(View.VISIBLE);

        // A positive app id switches to the per-app screen. That screen uses a saved
        // WelcomeScreenPicture from internal storage only when the file exists and is non-empty.
        if(App20Utils.getCurrentAppId() > 0) {
            moreAppLayout.setVisibility(View.VISIBLE);
            moreAppLayout.setBackgroundResource(R.color.app_theme_color);
            appNameText.setText(R.string.app_name);
            File welcomeFile = new File(getFilesDir().getPath() + "/WelcomeScreenPicture");
            if(welcomeFile.exists() && welcomeFile.length() > 0) {
                ImageLoader2.displayFile(moreAppImage, welcomeFile.getPath());
            }
        } else {
            moreAppLayout.setVisibility(View.GONE);
        }

        getActivityHelper().onLaunch();

        if (isStatDisabled()) {
            return;        	
        }
        // 按渠道初始化统计
        String channel = getString(R.string.umeng_channel);
        // qq应用宝
        if ("qq".equals(channel)) {
        	StatConfig.setAppKey("MTA_APP_KEY_PLACEHOLDER");
        	StatConfig.setInstallChannel(channel);
        	StatConfig.setDebugEnable(false);
            StatConfig.setEnableStatService(true);
            StatService.trackCustomEvent(this, "onCreate", "");
        } else {
	        StatConfig.setEnableStatService(false);
        }

        // 360渠道显示logo
        sfLogo = (ImageView) findViewById(R.id.img_sf_logo);
        // The && short-circuits, so app_version is parsed as a double only for the 360 channel.
        // The logo shows only when that value equals 2.0 exactly.
        if ("360".equalsIgnoreCase(channel)
                && Double.valueOf(getString(R.string.app_version)) == 2.0d) {
            sfLogo.setVisibility(View.VISIBLE);
        } else {
            sfLogo.setVisibility(View.INVISIBLE);
        }
        // This thread only posts initRunnable to the handler with a 250 ms delay, so initRunnable
        // itself runs on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(initRunnable, 250);
            }
        }).start();
    }

    /**
     * Receives CloseEvent instances through the event bus. Action 6 ends the ad early, the same
     * way as the skip button; other actions, such as the 8 posted after news loading, are ignored
     * here.
     */
    public void onEventMainThread(CloseEvent closeEvent) {
        if(closeEvent != null && closeEvent.action == 6) {
            adShown = false;
            navigateRunnable.run();
        }
    }
}
