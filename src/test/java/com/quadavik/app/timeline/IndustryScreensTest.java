/*
 * Checks the industry screens against a seeded store. They are the home tab's industry news feed,
 * with its header, entry rows, image ad and industry choice; the quoted-price list for one
 * industry code; one site's news, reached through industries, sites and the site page; and my
 * industry's purchases, with paging and a city filter. The seed gives the first user product code
 * 1001 and adds a user in industry 202, news rows of two types, an ad with a generated PNG, a news
 * industry with two sites, and 22 purchases. Two tests end by stopping the server and refreshing.
 * One checks that loaded rows survive, the other that a toast appears.
 */
package com.quadavik.app.timeline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.IndustryWebSitesActivity;
import com.bellatro.client.android.news.NewsActivity;
import com.quadavik.TimelineTestCase;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.IndustryNewContactsListActivity;
import com.quadavik.R;
import com.quadavik.RecentMeetingListActivity;
import com.quadavik.TabView3Activity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The industry news home feed, today's quoted prices, one site's news, industry purchases. */
public class IndustryScreensTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // With product code 1001, the purchase screen's industry head reads 棉布.
        store.getJSONArray("users").getJSONObject(0).put("person2ProductCode", "1001");
        // User 10004 with personIUCode 202 is the only new contact the feed lists once the
        // industry at chooser position 3 is applied.
        store.getJSONArray("users").put(o("uid", 10004, "chineseName", "赵敏", "personIUCode", "202"));
        // Rows with newsType 2 feed the quoted-price list, matched by iuCode: code 201 has one
        // such row and code 101 has none. Rows with an empty iuCode are not tied to one industry.
        store.put("industryNews", a(o("id", 1, "iuCode", "201", "newsType", 2, "title", "棉布报价 12元/米", "url", "http://127.0.0.1/p1"),
                o("id", 2, "iuCode", "202", "newsType", 2, "title", "化纤报价"), o("id", 3, "iuCode", "202", "newsType", 1, "title", "行业新闻"),
                o("id", 4, "iuCode", "", "newsType", 1, "viewType", 1), o("id", 5, "iuCode", "", "newsType", 1, "title", "全行业新闻")));
        // The ad's image is the PNG from png(), served by the stub server. The feed shows the ad
        // as an ImageView row and, after the industry change, an adShowLogs row with adId 9 is
        // expected.
        store.getJSONArray("marketAds").put(o("id", "9", "slot", 11, "iuCode", "", "imgHref", server.putFile(png(), "png"), "framePosition", 2));
        // One news industry (id 5) with two sites. The first grid item is 纺织网 (site 3), whose list
        // gets only 站内新闻 and not the other site's news.
        store.put("newsIndustries", a(o("id", 5, "name", "纺织", "websits", a(o("id", 3, "name", "纺织网"), o("id", 4, "name", "别站")))));
        store.put("news", a(o("id", 1, "industryId", 5, "siteId", 3, "title", "站内新闻", "url", "http://127.0.0.1/s1"),
                o("id", 2, "industryId", 5, "siteId", 4, "title", "别站新闻")));
        JSONArray purchases = new JSONArray();
        for (int i = 1; i <= 22; i++) {
            // Purchases 1 to 21 are in category 1001 and purchase 22 is in 1101. Only purchase 1
            // is mine and in 北京市. createTime grows with i, so purchase 21 is listed first.
            purchases.put(o("id", i, "uid", i == 1 ? ME : LINA, "productName", "采购" + i, "category", i <= 21 ? "1001" : "1101", "city", i == 1 ? "北京市" : "杭州市",
                    "purchaseCount", 100, "unit", "米", "createTime", 1000L * i));
        }
        store.put("purchases", purchases);
    }

    /**
     * Builds a 4x4 ARGB bitmap and compresses it to PNG at quality 100, so the ad serves real
     * image bytes that the feed can decode.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void industryNewsFeedInTheHomeTab() throws Exception {
        // The feed lives under TabView3Activity. Its parent is kept because the chooser's result
        // is delivered to the parent later.
        IndustryNewsTimeLineActivity n = (IndustryNewsTimeLineActivity) homeTab(R.id.tab4);
        TabView3Activity home = (TabView3Activity) n.getParent();
        ListView list = n.getListView();
        // Row 0 is the header that names the industry. Before any choice it reads 全部行业.
        assertEquals("您正在浏览全部行业的行业资讯|", texts(row(list, 0)));
        // newsAdapter holds 4 beans although the store has 5 news rows, and its first bean has
        // viewType 2.
        assertEquals(4, n.newsAdapter.getCount());
        assertEquals(2, n.newsAdapter.getAdapterBean(0).viewType);
        // Rows 1 to 4 are the four fixed entry rows, in this order.
        assertEquals("行业新闻|行业采购|行业新人|热门展会|", texts(row(list, 1)) + texts(row(list, 2)) + texts(row(list, 3)) + texts(row(list, 4)));
        ImageView ad = (ImageView) row(list, 7);
        // The ad image arrives asynchronously, so the loop polls up to 20 times at 50 ms (about
        // one second) and runs pending work before each check of the drawable.
        for (int i = 0; i < 20 && ad.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(ad.getDrawable());
        row(list, 6).performClick();
        assertEquals(RecentMeetingListActivity.class.getName(), started(n).getComponent().getClassName());

        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        Intent choose = started(n);
        assertEquals(CityAndIndustryFilterSearchActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(2, choose.getIntExtra("extra_chooseType", 0));
        CityAndIndustryFilterSearchActivity chooser = open(CityAndIndustryFilterSearchActivity.class, choose);
        ListView industries = (ListView) chooser.findViewById(R.id.list);
        assertEquals("服装", industries.getItemAtPosition(3));
        // The chooser's result goes to the tab parent under request code 212, and the feed then
        // reloads for the chosen industry.
        industries.performItemClick(null, 3, 3);
        home.onActivityResult(212, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        assertEquals("您正在浏览服装的行业资讯|", texts(row(list, 0)));
        // Changing the industry makes the feed log a view of ad 9 on the server.
        assertEquals("9", server.table("adShowLogs").getJSONObject(0).getString("adId"));
        assertEquals("行业新闻", n.newsAdapter.getAdapterBean(1).mTitle);
        // Row 8 now opens the meetings list with industry id 2.
        row(list, 8).performClick();
        assertEquals(2, started(n).getIntExtra("extra_intMeetingIndustryId", 0));
        // The new-people row lists only 赵敏, the one seeded user in the chosen industry.
        IndustryNewContactsListActivity people = tap(n, row(list, 3), IndustryNewContactsListActivity.class);
        assertTrue(texts(row(people.getListView(), 0)).contains("赵敏"));
        assertEquals(1, people.getListAdapter().getCount());
    }

    @Test
    public void quotedPricesOfAnIndustry() throws Exception {
        // The industry code comes through extra_person_iucode. Code 201 matches one quote row.
        IndustryQuotedPriceTimeLineActivity q = open(IndustryQuotedPriceTimeLineActivity.class, new Intent().putExtra("extra_person_iucode", "201"));
        assertEquals("今日报价", q.getNavigationBarHelper().titleView.getText().toString());
        ListView list = q.getListView();
        assertEquals(1, q.getListAdapter().getCount());
        assertTrue(texts(row(list, 0)).contains("棉布报价 12元/米"));
        list.performItemClick(row(list, 0), 0, 0);
        // The quote's url is passed on as extra_url.
        assertEquals("http://127.0.0.1/p1", started(q).getStringExtra("extra_url"));
        q = open(IndustryQuotedPriceTimeLineActivity.class, new Intent().putExtra("extra_person_iucode", "101"));
        // For code 101 nothing matches, and the pull-to-refresh frame's content view shows 暂无报价
        // instead of a list.
        assertEquals("暂无报价", ((TextView) q.mPtrFrameLayout.getContentView()).getText().toString());
    }

    @Test
    public void newsOfOneSite() throws Exception {
        // industries(), news() and sites() walk from the news industries to the site grid, whose
        // item 0 is 纺织网.
        IndustryWebSitesActivity sites = sites(news(industries()));
        ((GridView) sites.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        NewsActivity site = open(NewsActivity.class, started(sites));
        SiteNewsTimeLineActivity s = tap(site, site.findViewById(R.id.text_site_news), SiteNewsTimeLineActivity.class);
        assertEquals("纺织网", s.getNavigationBarHelper().titleView.getText().toString());
        // Only site 3's news is listed, not site 4's.
        assertEquals(1, s.newsAdapter.getCount());
        assertTrue(texts(row(s.getListView(), 0)).contains("站内新闻"));
        // With the server stopped, a refresh must keep the one loaded row.
        server.stop();
        s.refresh();
        idle();
        assertEquals(1, s.newsAdapter.getCount());
    }

    @Test
    public void purchasesOfMyIndustryByCity() throws Exception {
        IndustryNewsTimeLineActivity n = (IndustryNewsTimeLineActivity) homeTab(R.id.tab4);
        // Row 2 of the feed opens the purchases of my industry.
        IndustryPurchaseTimeLineActivity p = tap(n, row(n.getListView(), 2), IndustryPurchaseTimeLineActivity.class);
        assertEquals("棉布", ((TextView) p.findViewById(R.id.industry_nav_head)).getText().toString());
        assertEquals("全部城市", ((TextView) p.findViewById(R.id.city_nav_head)).getText().toString());
        // A page holds 20 rows, purchases 21 down to 2. Purchase 22 is in another category and
        // never shows.
        assertEquals(20, p.getListAdapter().getCount());
        assertTrue(texts(row(p.getListView(), 0)).contains("采购21"));
        p.getListView().performItemClick(row(p.getListView(), 0), 0, 0);
        assertEquals(TakeBusinessDetailActivity.class.getName(), started(p).getComponent().getClassName());
        // loadMore appends purchase 1, the last row in category 1001.
        p.loadMore();
        idle();
        assertEquals(21, p.getListAdapter().getCount());
        // Clicking the industry head must not open a new dialog, so the latest dialog must stay
        // the same object.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        p.findViewById(R.id.industry_nav_head).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        p.findViewById(R.id.city_nav_head).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        int beijing = -1;
        // Finds 北京市 by its text, so the test does not depend on the order of the city list.
        for (int i = 0; i < cities.getListView().getCount(); i++) if ("北京市".equals(cities.getListView().getItemAtPosition(i))) beijing = i;
        shadowOf(cities).clickOnItem(beijing);
        idle();
        assertEquals("北京市", ((TextView) p.findViewById(R.id.city_nav_head)).getText().toString());
        // Only purchase 1 is in 北京市.
        assertEquals(1, p.getListAdapter().getCount());
        assertTrue(texts(row(p.getListView(), 0)).contains("采购1"));
        p.getListView().performItemClick(row(p.getListView(), 0), 0, 0);
        // Purchase 1 is mine, so it opens my purchase detail instead of the bid screen.
        assertEquals(MyPurchaseDetailActivity.class.getName(), started(p).getComponent().getClassName());
        // Refreshing with the server down must show a toast.
        server.stop();
        p.refresh();
        idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
