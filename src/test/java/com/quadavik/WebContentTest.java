/*
 * Drives WebContentActivity and the screens it opens against a local HTTP server seeded in seed(),
 * checking both what the activity loads and what the server holds afterwards. Tests reach the
 * page's script bridge through js() and call its methods directly, as a page script would. Pages
 * are fetched again with get() on the URL the WebView last loaded, so server-side state such as a
 * paid service or a bound account shows up in the returned HTML. The Alipay result and the WeChat
 * install flag are global, so reset() puts them back after every test.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.app.msg.ImGroupActivityUserMemberListActivity;
import com.quadavik.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.SettingsRoutes;

/** Web pages from the stand-in server, the page's JS bridge, marketing service, product share, WeChat and LinkedIn binding. */
public class WebContentTest extends SettingsTestCase {

    /**
     * Marketing service 3 lists two versions whose fees 100 and 300 line up by index, so the
     * marketing tests expect a total of 300 when the second version is picked.
     */
    @Override
    protected void seed(JSONObject store) throws Exception {
        // WeiXin keeps the first application it saw, LinkedInConnect the last token; each test starts afresh.
        ReflectionHelpers.setStaticField(WeiXin.class, "instance", null);
        ReflectionHelpers.setStaticField(LinkedInConnect.class, "instance", null);
        store.put("marketingServices", new JSONArray().put(new JSONObject().put("id", 3).put("name", "推广套餐")
                .put("versions", "基础版,高级版").put("fees", new JSONArray().put(100).put(300))));
        store.put("products", new JSONArray().put(new JSONObject().put("id", 5).put("uid", 10002).put("name", "纯棉布")
                .put("description", "40支").put("price", 12.5).put("pic", "http://127.0.0.1/p5.jpg")));
        // The code wx-code maps to openid o-123; weChatIsBoundFromThePage sends exactly this code,
        // while errorPaths sends one that is absent from this list.
        store.put("wechatCodes", new JSONArray().put(new JSONObject().put("code", "wx-code").put("openid", "o-123")));
        store.put("linkedInMemberId", "li-77");
    }

    /**
     * Both values live outside any activity, so a test that sets them would otherwise pass them on
     * to the next test.
     */
    @After
    public void reset() {
        PayTask.setResult(null);
        wechat().installed = false;
    }

    /**
     * Casts the WeiXin singleton's API object to the test's API type, so tests can toggle
     * installed and read the requests that were sent.
     */
    private static WXAPIFactory.Api wechat() {
        return (WXAPIFactory.Api) WeiXin.getInstance(RuntimeEnvironment.getApplication()).iwxapi;
    }

    /**
     * The fixed title passed here is what pageFromTheServerWithTheSessionAndItsBridge later reads
     * back from nav_title.
     */
    private WebContentActivity web(String path) throws Exception {
        return open(WebContentActivity.class, new Intent().putExtra("extra_url", server.url() + path).putExtra("extra_labelTitle", "标题"));
    }

    /** The page's bridge "rmt"; a page's script reaches only its @JavascriptInterface methods (targetSdkVersion 17 and up). */
    private static WebContentActivity.JavaScriptInterface js(WebContentActivity a) {
        Object bridge = shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("rmt");
        // Non-public methods pass whatever their annotations; a failing public method is named in
        // the assertion message.
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            assertTrue(m.getName(), !java.lang.reflect.Modifier.isPublic(m.getModifiers())
                    || m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        }
        return (WebContentActivity.JavaScriptInterface) bridge;
    }

    /**
     * Gives the last URL the WebView was asked to load, as its shadow recorded it; tests fetch it
     * again with get() to see current server state.
     */
    private static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Reads the whole body as UTF-8: the \A delimiter matches only at the start of input, so
     * next() returns everything as one token; an empty body makes next() throw
     * NoSuchElementException.
     */
    private static String get(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void pageFromTheServerWithTheSessionAndItsBridge() throws Exception {
        WebContentActivity a = web("/h5/service/terms.jsp");
        String url = loaded(a);
        // The session id, the user id and the app id are appended as query parameters, so the URL
        // begins with the path plus _SNID and ends with clickUid and appId.
        assertTrue(url, url.startsWith(server.url() + "/h5/service/terms.jsp?_SNID=" + service.getCurrentUser().snid));
        assertTrue(url, url.endsWith("&clickUid=10001&appId=0"));
        // Fetching the same URL shows that the server accepts these parameters and serves the
        // terms page.
        assertTrue(get(url).contains("<title>服务条款</title>"));
        assertEquals("标题", text(a, R.id.nav_title));

        // copyText answers true and places the text on the system clipboard.
        assertTrue(js(a).copyText("文字"));
        assertEquals("文字", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The uid arrives as the string "10002" and reaches the chat screen as the long
        // extra_longUid.
        js(a).sendMsg("你好", "10002");
        assertEquals(10002, shadowOf(a).getNextStartedActivity().getLongExtra("extra_longUid", 0));
        js(a).openImGroupActivityMembers(7);
        Intent members = shadowOf(a).getNextStartedActivity();
        assertEquals(ImGroupActivityUserMemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(7, members.getLongExtra("extra_longActivityId", 0));
        // One of the three URLs is empty, so the image viewer receives 2 of them: "a" and "b".
        js(a).requestViewRMTImages("b", new String[] {"a", "", "b"});
        assertEquals(2, shadowOf(a).getNextStartedActivity().getStringArrayListExtra("extra_imageUrlArray").size());

        WebView view = (WebView) a.findViewById(R.id.webView);
        // A product detail link on the server is taken over: the client answers true and starts
        // ProductDetailActivity with productId 5, read from the query.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/h5/product.do?method=detailProduct&productId=5"));
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getIntExtra("extra_productId", 0));
        // Another page on the same server is loaded in place with appId=0 appended; only the
        // loaded URL is checked, not the answer of this call.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/h5/service/s4.jsp");
        assertEquals(server.url() + "/h5/service/s4.jsp?appId=0", loaded(a));
        // a link to another site opens outside, away from the bridge
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/page"));
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page", outside.getDataString());
        // The outside link leaves the loaded URL at the s4 page.
        assertEquals(server.url() + "/h5/service/s4.jsp?appId=0", loaded(a));

        // the page's refresh comes on the bridge's own thread; the WebView reloads on the main thread
        Thread bridgeThread = new Thread(() -> js(a).refresh());
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(0, shadowOf(view).getReloadInvocations());
        idle();
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void productPageLinkOpensTheProduct() throws Exception {
        // Opened straight on a product detail URL whose host is not the local server's, the
        // activity starts ProductDetailActivity with productId 5 and finishes itself instead of
        // showing the page.
        WebContentActivity a = open(WebContentActivity.class,
                new Intent().putExtra("extra_url", "http://api.portal.example/h5/product.do?method=detailProduct&productId=5"));
        assertTrue(a.isFinishing());
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getIntExtra("extra_productId", 0));
    }

    /**
     * The bridge opens the form for service 3 with version index 0; the test then picks child 1 of
     * the radio group, fills in the contact, submits, and taps Alipay on the dialog that follows.
     * Each idle() runs pending main-thread work, so the next dialog exists before it is used.
     */
    private void applyForMarketing(WebContentActivity a) throws Exception {
        js(a).marketingServices(3, 0, "基础版,高级版");
        Dialog form = ShadowDialog.getLatestDialog();
        RadioGroup versions = (RadioGroup) form.findViewById(R.id.versions_group);
        versions.check(versions.getChildAt(1).getId());
        ((EditText) form.findViewById(R.id.contact_name)).setText("张伟");
        ((EditText) form.findViewById(R.id.contact_phone)).setText("13800000000");
        form.findViewById(R.id.button_submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_alipay).performClick();
        idle();
    }

    @Test
    public void marketingServiceIsAppliedForButUnpaid() throws Exception {
        // No payment result is set here, so PayTask keeps the null that reset() leaves, and the
        // application is stored unpaid.
        WebContentActivity a = web("/h5/marketing.jsp");
        applyForMarketing(a);
        assertEquals("申请失败\n请先支付服务费", toast());
        JSONObject application = server.select("marketingApplications", null).get(0);
        assertEquals("高级版", application.getString("version"));
        // Version index 1 picks 高级版 and its fee 300 from the seeded fees [100, 300].
        assertEquals(300, application.getDouble("totalFee"), 0);
        assertFalse(application.getBoolean("paid"));
        // The page fetched again after the attempt shows no active service and still offers the
        // second version through rmt.marketingServices(3,1,...).
        assertFalse(get(loaded(a)).contains("已开通"));
        assertTrue(get(loaded(a)).contains("rmt.marketingServices(3,1,'基础版,高级版')\">申请高级版"));
    }

    @Test
    public void paidMarketingServiceAfterTheProvidersNotice() throws Exception {
        // Status 9000 brings the success toast, but the page shows the service as active only
        // after notifyPaid posts the paid notice for order ms1.
        PayTask.setResult("resultStatus={9000};memo={};result={}");
        WebContentActivity a = web("/h5/marketing.jsp");
        applyForMarketing(a);
        assertEquals("服务申请成功\n客服将尽快联系你", toast());
        assertTrue(PayTask.lastOrderInfo.startsWith("out_trade_no=\"ms1\""));
        SettingsRoutes.notifyPaid(server, "ms1");
        assertTrue(get(loaded(a)).contains("已开通"));
    }

    @Test
    public void productFromThePageIsShared() throws Exception {
        // The share page is rendered with product 5 from the seed, so its name appears in the
        // HTML.
        WebContentActivity a = web("/h5/share.jsp?type=product&id=5&uid=10002");
        assertTrue(get(loaded(a)).contains("纯棉布"));
        // After idle() the share request has been handled and the ShareDialog is the latest dialog
        // and showing.
        js(a).productSnsShare("5", "10002", "wx");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the page's own link goes out with a link share
        js(a).share("春季活动", "新品上市", "", server.url() + "/h5/activity.jsp?id=8");
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(4).performClick();
        // Child 4 of the dialog's root view is the option tapped; the chooser's wrapped intent
        // carries the title and the link joined by a single space, so neither the description nor
        // the empty image is in the text.
        String sent = ((Intent) started(a).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("春季活动 " + server.url() + "/h5/activity.jsp?id=8", sent);
    }

    @Test
    public void weChatIsBoundFromThePage() throws Exception {
        // weChatOpenId is empty in the URL, so the page starts with no bound account.
        WebContentActivity a = web("/h5/marketing.jsp?weChatOpenId=");
        js(a).openWeChatLogin();
        // With installed false, openWeChatLogin only shows a toast; the auth request is checked
        // only after installed is set.
        assertEquals("未安装该应用", toast());
        wechat().installed = true;
        js(a).openWeChatLogin();
        // The latest request sent to the WeChat API is the auth request, and its state is handed
        // back to WXEntryActivity along with the code.
        SendAuth.Req req = (SendAuth.Req) wechat().requests.get(wechat().requests.size() - 1);
        assertEquals("snsapi_userinfo", req.scope);

        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_sendauth_resp_token", "wx-code")
                .putExtra("_wxapi_sendauth_resp_state", req.state)).setup();
        // The entry activity keeps the code in the static authCode until a web screen takes it.
        assertEquals("wx-code", WXEntryActivity.authCode);
        // Opening another web screen takes the pending code and clears authCode. It then binds the
        // openid o-123 that the server maps to wx-code, on the server record and on the current
        // user, and the new loaded URL carries it.
        WebContentActivity again = web("/h5/marketing.jsp?weChatOpenId=");
        idle();
        assertNull(WXEntryActivity.authCode);
        assertEquals("绑定成功", toast());
        assertEquals("o-123", me().getString("weChatOpenId"));
        assertEquals("o-123", service.getCurrentUser().weChatOpenId);
        assertTrue(loaded(again), loaded(again).contains("weChatOpenId=o-123"));
    }

    @Test
    public void addressBarLoadsTheTypedAddress() throws Exception {
        WebContentActivity page = web("/h5/service/terms.jsp");
        // The right navigation button opens the address-bar screen, prefilled with the current
        // page's URL.
        WebContentHasAddressBarActivity a = tap(page, page.getNavigationBarHelper().rightButton, WebContentHasAddressBarActivity.class);
        assertTrue(text(a, R.id.input).startsWith(loaded(page)));
        assertEquals(loaded(a), text(a, R.id.input));
        ((EditText) a.findViewById(R.id.input)).setText(" " + server.url() + "/h5/service/aftersale.jsp ");
        // The typed address has a space on each side, and the loaded URL equals it without them,
        // so the input is trimmed before it loads.
        a.findViewById(R.id.button_go).performClick();
        assertEquals(server.url() + "/h5/service/aftersale.jsp", loaded(a));
        assertTrue(get(loaded(a)).contains("售后服务"));
    }

    @Test
    public void linkedInAuthorizationKeepsTheToken() throws Exception {
        // Topic 11 exists only in this test; its subject must reach the shared text at the end.
        server.store.put("groupTopics", new JSONArray().put(new JSONObject().put("id", 11).put("uid", 10002).put("subject", "求购棉纱")));
        GroupTopicDetailAndCommentListActivity topic = open(GroupTopicDetailAndCommentListActivity.class, new Intent().putExtra("extra_groupTopicId", 11));
        topic.findViewById(R.id.new_share_button).performClick();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(5).performClick();
        // The share option at child 5 started the LinkedIn sign-in screen, which is built from
        // that started intent.
        ActivityController<LinkedInLoginActivity> login = Robolectric.buildActivity(LinkedInLoginActivity.class, started(topic)).setup();
        LinkedInLoginActivity a = login.get();
        assertEquals("绑定领英", text(a, R.id.nav_title));
        // The greedy leading .* makes the regex keep the last href on the served page, and that
        // href must be the redirect URL with a code.
        String page = get(loaded(a)), back = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        assertTrue(back, back.startsWith(Domain.linkedin_redirect + "?code="));
        WebView view = (WebView) a.findViewById(R.id.webView);
        // Reporting that the redirect page finished lets the screen exchange the code; after
        // idle() it finishes with RESULT_OK and stores a token under the preferences file
        // linkedin10001.
        shadowOf(view).getWebViewClient().onPageFinished(view, back);
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("linkedin10001", 0).getString("token", null));
        // The topic's share text is checked only after the login screen is destroyed and idle()
        // runs, and by then it contains the topic subject.
        login.pause().stop().destroy();
        idle();
        assertTrue(((Intent) started(topic).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("求购棉纱"));
    }

    @Test
    public void deniedLinkedInSignInDoesNotKeepTheLoadingDialog() throws Exception {
        // Opened with an empty intent, unlike the share path above.
        LinkedInLoginActivity li = open(LinkedInLoginActivity.class, new Intent());
        WebView view = (WebView) li.findViewById(R.id.webView);
        // The redirect carries an error instead of a code; a loading dialog was created, but it
        // must no longer be showing.
        shadowOf(view).getWebViewClient().onPageFinished(view, Domain.linkedin_redirect + "?error=user_cancelled_authorize&error_description=denied");
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void errorPaths() throws Exception {
        WebContentActivity a = web("/h5/marketing.jsp");
        // With an empty version string and empty contact fields, submitting gives the contact
        // toast and stores no application.
        js(a).marketingServices(3, 0, "");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("请填写联系人和联系电话", toast());
        assertTrue(server.select("marketingApplications", null).isEmpty());

        // A code the server does not know: opening a web screen binds no openid.
        WXEntryActivity.authCode = "unknown";
        web("/h5/marketing.jsp");
        assertFalse(me().has("weChatOpenId"));

        LinkedInLoginActivity li = open(LinkedInLoginActivity.class, new Intent());
        WebView view = (WebView) li.findViewById(R.id.webView);
        // A forged code leaves the sign-in screen open and no access token on the LinkedInConnect
        // singleton.
        shadowOf(view).getWebViewClient().onPageFinished(view, Domain.linkedin_redirect + "?code=forged");
        idle();
        assertFalse(li.isFinishing());
        assertNull(LinkedInConnect.getInstance().mAccessToken);

        // With the server stopped, the product share fails and shows the network toast.
        server.stop();
        js(a).productSnsShare("5", "10002", "wx");
        idle();
        assertEquals("网络连接失败，请检查网络", toast());
    }
}
