/*
 * Exercises the news screens against seeded data. There are two industries: industry 1 with sites
 * 11 and 12, and industry 2 with site 21. Industry 1 has 25 news items split by parity between its
 * two sites, with items 1 and 2 marked top, and there is one LinkedIn code. The tests walk from
 * the industry grid to the sites page, the per-site and per-industry news lists and a news page.
 * They check the intents each tap starts, the paging of the list and the click counts kept by
 * IndustryClickService. The last test turns a LinkedIn callback code into a token issued by the
 * server.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.TimelineTestCase;
import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Industry grid, sites of an industry, news of a plate, LinkedIn sign-in. */
public class NewsTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        store.put("newsIndustries", a(o("id", 1, "name", "纺织", "websits", a(o("id", 11, "name", "纺织网"), o("id", 12, "name", "面料网"))),
                o("id", 2, "name", "汽配", "websits", a(o("id", 21, "name", "汽配网")))));
        JSONArray news = new JSONArray();
        for (int i = 1; i <= 25; i++) {
            // Even ids go to site 11 and odd ids to site 12, so site 12 gets 1, 3, …, 25, which is
            // 13 items. Ids 1 and 2 are the top items.
            news.put(o("id", i, "industryId", 1, "siteId", i % 2 == 0 ? 11 : 12, "title", "新闻" + i, "url", "http://127.0.0.1/n" + i, "top", i <= 2));
        }
        store.put("news", news);
        // Code abc is the only listed one and belongs to LinkedIn id L1, so any other code is
        // refused.
        store.put("linkedInCodes", a(o("code", "abc", "linkedInId", "L1")));
    }

    @Test
    public void industryGridOpensNewsCollectionAndFeedback() throws Exception {
        IndustryActivity a = industries();
        GridView grid = (GridView) a.findViewById(R.id.grid);
        // Cell 0 is the collection with its count, followed by one cell per industry.
        assertEquals("我的收藏(0)|纺织|汽配|", texts(row(grid, 0)) + texts(row(grid, 1)) + texts(row(grid, 2)));
        grid.performItemClick(null, 1, 1);
        Intent news = started(a);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // Type 0 marks a list for a whole industry, and type 1 a list for one site.
        assertEquals(1, news.getIntExtra("extra_industryId", 0));
        assertEquals(0, news.getIntExtra("extr_news_type", -1));
        // A tap on an industry stores a click count for it, here under id 1.
        assertEquals(1, a.getNewsIndustryClickCountService().queryAll(1).get(0).mId);
        grid.performItemClick(null, 0, 0);
        assertEquals(CollectionActivity.class.getName(), started(a).getComponent().getClassName());
        a.mNavRightTextControl.performClick();
        FeedbackActivity f = open(FeedbackActivity.class, started(a));
        ((android.widget.EditText) f.findViewById(R.id.text)).setText("希望多些资讯");
        // The feedback is saved on the server under the signed-in user's uid, and the screen
        // closes.
        f.getNavigationBarHelper().rightTextButton.performClick();
        idle();
        assertEquals("希望多些资讯", server.find("feedbacks", "uid", ME).getString("content"));
        assertTrue(f.isFinishing());
    }

    /** Click counts stay stored for industries the tree no longer has; the grid still shows every industry, the counted one first. */
    @Test
    public void clickCountsOfGoneIndustries() throws Exception {
        // IndustryClickService is a singleton, so clearing its instance before and after keeps
        // this test's counts out of the other tests.
        ReflectionHelpers.setStaticField(IndustryClickService.class, "instance", null);
        try {
            IndustryClickService clicks = IndustryClickService.getServiceInstance(RuntimeEnvironment.getApplication());
            // Ids 97 to 99 are not in the seeded tree, so building the grid must pass over them.
            for (int gone = 97; gone <= 99; gone++) clicks.addCount(new IndustryClickCountBean(gone, 5, 1));
            clicks.addCount(new IndustryClickCountBean(2, 1, 1));
            GridView grid = (GridView) industries().findViewById(R.id.grid);
            assertEquals(3, grid.getAdapter().getCount());
            // Industry 2 is the only seeded industry with a count, so it moves ahead of industry
            // 1. The grid keeps just three cells: the collection and the two industries.
            assertEquals("我的收藏(0)|汽配|纺织|", texts(row(grid, 0)) + texts(row(grid, 1)) + texts(row(grid, 2)));
        } finally {
            ReflectionHelpers.setStaticField(IndustryClickService.class, "instance", null);
        }
    }

    @Test
    public void sitesOfAnIndustry() throws Exception {
        IndustryWebSitesActivity w = sites(news(industries()));
        // The title is the industry name followed by a down triangle, and tapping it opens the
        // industry list.
        assertEquals("纺织\u25BC", w.mLabelTitle.getText().toString());
        GridView grid = (GridView) w.findViewById(R.id.grid);
        assertEquals("纺织网|面料网|", texts(row(grid, 0)) + texts(row(grid, 1)));
        // The gallery shows the top items, starting with item 1.
        assertEquals("新闻1", ((TopAticleGalleryAdapterBean) ((Gallery) w.findViewById(R.id.gallery)).getAdapter().getItem(0)).mTitle);
        // Position 1 is the second site, 12.
        grid.performItemClick(null, 1, 1);
        Intent site = started(w);
        assertEquals(12, site.getIntExtra("extra_siteId", 0));
        assertEquals(1, site.getIntExtra("extr_news_type", 0));
        w.mLabelTitle.performClick();
        assertEquals(NewsIndustryListActivity.class.getName(), started(w).getComponent().getClassName());
        // Returning industry 2 as the list's result switches the page to that industry.
        shadowOf(w).receiveResult(new Intent(w, NewsIndustryListActivity.class), Activity.RESULT_OK, new Intent().putExtra("extra_industryId", 2));
        idle();
        assertEquals("汽配\u25BC", w.mLabelTitle.getText().toString());
        // Without an industry id the sites page finishes.
        IndustryWebSitesActivity none = Robolectric.buildActivity(IndustryWebSitesActivity.class, new Intent()).create().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void newsOfAPlatePagedAndOpened() throws Exception {
        NewsActivity all = news(industries());
        IndustryWebSitesActivity w = sites(all);
        ((GridView) w.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        NewsActivity n = open(NewsActivity.class, started(w));
        assertEquals("纺织", ((android.widget.TextView) n.findViewById(R.id.text_title)).getText().toString());
        // Opening a site list records type 1 for industry 1 under the key "1" in the
        // industryNewsType preferences.
        assertEquals(1, n.getSharedPreferences("industryNewsType", 0).getInt("1", 0));
        ListView list = (ListView) n.findViewById(R.id.list);
        // One header row plus the 13 items of site 12.
        assertEquals(1 + 13, list.getAdapter().getCount());
        // The id here is a String, and the screen still resolves it to industry 1.
        n = open(NewsActivity.class, new Intent().putExtra("extra_industryId", "1")); // as the product line's news tile gives it
        assertEquals("纺织", ((android.widget.TextView) n.findViewById(R.id.text_title)).getText().toString());
        n = all;
        list = (ListView) n.findViewById(R.id.list);
        // The list holds a header, a first page of 20 items and the load-more footer. Tapping the
        // footer at position 21 loads the last 5, and once all 25 are shown the footer is gone.
        assertEquals(1 + 20 + 1, list.getAdapter().getCount());
        list.getAdapter().getView(21, null, list).performClick();
        idle();
        assertEquals(1 + 25, list.getAdapter().getCount());
        // Row 3 is item 3. With the header at 0 it is index 2 of the 25 ids passed on.
        list.performItemClick(null, 3, 3);
        Intent web = shadowOf(n).getNextStartedActivityForResult().intent;
        assertEquals(3, web.getIntExtra("extra_newsId", 0));
        assertEquals(2, web.getIntExtra("extra_newsPositionAtArray", -1));
        assertEquals(25, web.getIntArrayExtra("extra_newsArrayIds").length);
    }

    /** A load-more that fails gives the footer back and, tried again, shows the cached page once. */
    @Test
    public void loadMoreAgainAfterAFailure() throws Exception {
        NewsActivity n = news(industries());
        ListView list = (ListView) n.findViewById(R.id.list);
        // A first load-more runs while the server is reachable.
        list.getAdapter().getView(21, null, list).performClick();
        idle();
        assertEquals(1 + 25, list.getAdapter().getCount());
        n = news(industries());
        list = (ListView) n.findViewById(R.id.list);
        assertEquals(1 + 20 + 1, list.getAdapter().getCount());
        String base = ServiceManager.BASE_URL;
        // Port 1 makes the next load-more fail. The real address is put back in finally, so the
        // retry and later tests reach the server.
        ServiceManager.BASE_URL = "http://127.0.0.1:1";
        try {
            list.getAdapter().getView(21, null, list).performClick();
            idle();
        } finally {
            ServiceManager.BASE_URL = base;
        }
        // After the failure the last row is the load-more footer again, with its tap text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(n.getString(R.string.text_click_load_more), ((TextView) footer.findViewById(R.id.ask_for_more)).getText().toString());
        footer.performClick();
        idle();
        // The retry adds the 5 remaining items once, giving 1 header plus 25 items with no
        // duplicates.
        assertEquals(1 + 25, list.getAdapter().getCount());
    }

    @Test
    public void linkedInCodeBecomesAToken() throws Exception {
        NewsActivity n = news(industries());
        ((ListView) n.findViewById(R.id.list)).performItemClick(null, 1, 1);
        WebNewsActivity web = open(WebNewsActivity.class, started(n));
        LinkedInLoginActivity l = tap(web, web.getNavigationBarHelper().rightExtraTextButton, LinkedInLoginActivity.class);
        assertEquals("LinkedIn登录", l.mLabelTitle.getText().toString());
        assertEquals(LinkedInConnect.getLinkedInLoginUrl(), l.getIntent().getStringExtra("extra_url"));
        // Passing the callback URL with code abc to the WebViewClient makes the screen trade the
        // code for a token. That token must equal the one the server stored for L1.
        shadowOf(l.webView).getWebViewClient().shouldOverrideUrlLoading(l.webView, LinkedInConnect.Constants.OAUTH_CALLBACK_URL + "?code=abc");
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        assertTrue(l.isFinishing());
        assertEquals(server.find("linkedInTokens", "linkedInId", "L1").getString("token"), LinkedInConnect.getInstance().mAccessToken);
        l = open(LinkedInLoginActivity.class);
        // An unknown code ends in a toast that carries the server's error text.
        shadowOf(l.webView).getWebViewClient().shouldOverrideUrlLoading(l.webView, LinkedInConnect.Constants.OAUTH_CALLBACK_URL + "?code=bad");
        idle();
        assertEquals("invalid authorization code", ShadowToast.getTextOfLatestToast());
    }
}
