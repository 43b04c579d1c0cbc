package com.quadavik.app.timeline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.A4TestCase;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.RecentMeetingListActivity;
import com.quadavik.TabView3Activity;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TL-23 the industry news home feed, TL-24 today's quoted prices, TL-26 one site's news, TL-27 industry purchases. */
public class IndustryScreensTest extends A4TestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        store.getJSONArray("users").getJSONObject(0).put("person2ProductCode", "1001");
        store.put("industryNews", a(o("id", 1, "iuCode", "1001", "newsType", 2, "title", "棉布报价 12元/米", "url", "http://127.0.0.1/p1"),
                o("id", 2, "iuCode", "1002", "newsType", 2, "title", "化纤报价"), o("id", 3, "iuCode", "201", "newsType", 1, "title", "行业新闻"),
                o("id", 4, "iuCode", "", "newsType", 1, "viewType", 1), o("id", 5, "iuCode", "", "newsType", 1, "title", "全行业新闻")));
        store.getJSONArray("marketAds").put(o("id", "9", "slot", 11, "iuCode", "", "imgHref", server.putFile(png(), "png"), "framePosition", 2));
        store.put("news", a(o("id", 1, "industryId", 5, "siteId", 3, "title", "站内新闻", "url", "http://127.0.0.1/s1"),
                o("id", 2, "industryId", 5, "siteId", 4, "title", "别站新闻")));
        JSONArray purchases = new JSONArray();
        for (int i = 1; i <= 22; i++) {
            purchases.put(o("id", i, "uid", LINA, "productName", "采购" + i, "category", i <= 21 ? "1001" : "1101", "city", i == 1 ? "北京市" : "杭州市",
                    "purchaseCount", 100, "unit", "米", "createTime", 1000L * i));
        }
        store.put("purchases", purchases);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void industryNewsFeedInTheHomeTab() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("extra_tabbarIndex", 1));
        TabView3Activity home = (TabView3Activity) main.getLocalActivityManager().getCurrentActivity();
        shadowOf(home).setParent(main);
        home.getLocalActivityManager().startActivity("news", new Intent(home, IndustryNewsTimeLineActivity.class));
        IndustryNewsTimeLineActivity n = (IndustryNewsTimeLineActivity) home.getCurrentActivity();
        idle();
        ListView list = n.getListView();
        assertEquals("您正在浏览全部行业的行业资讯|", texts(row(list, 0)));
        assertEquals(4, n.newsAdapter.getCount());
        assertEquals(2, n.newsAdapter.getAdapterBean(0).viewType);
        ImageView ad = (ImageView) row(list, 3);
        for (int i = 0; i < 20 && ad.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(ad.getDrawable());
        row(list, 2).performClick();
        assertEquals(RecentMeetingListActivity.class.getName(), started(n).getComponent().getClassName());

        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        Intent choose = started(n);
        assertEquals(CityAndIndustryFilterSearchActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(2, choose.getIntExtra("extra_chooseType", 0));
        home.onActivityResult(212, Activity.RESULT_OK, new Intent().putExtra("result_industryUnionCode", "201"));
        idle();
        assertEquals("您正在浏览面料的行业资讯|", texts(row(list, 0)));
        assertEquals("9", server.table("adShowLogs").getJSONObject(0).getString("adId"));
        assertEquals("行业新闻", n.newsAdapter.getAdapterBean(1).mTitle);
        row(list, 4).performClick();
        assertEquals(1, started(n).getIntExtra("extra_intMeetingIndustryId", 0));
    }

    @Test
    public void quotedPricesOfAnIndustry() throws Exception {
        IndustryQuotedPriceTimeLineActivity q = open(IndustryQuotedPriceTimeLineActivity.class, new Intent().putExtra("extra_person_iucode", "1001"));
        assertEquals("今日报价", q.getNavigationBarHelper().titleView.getText().toString());
        ListView list = q.getListView();
        assertEquals(1, q.getListAdapter().getCount());
        assertTrue(texts(row(list, 0)).contains("棉布报价 12元/米"));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("http://127.0.0.1/p1", started(q).getStringExtra("extra_url"));
        q = open(IndustryQuotedPriceTimeLineActivity.class, new Intent().putExtra("extra_person_iucode", "1201"));
        assertEquals("暂无报价", ((TextView) q.mPtrFrameLayout.getContentView()).getText().toString());
    }

    @Test
    public void newsOfOneSite() throws Exception {
        SiteNewsTimeLineActivity s = open(SiteNewsTimeLineActivity.class, new Intent().putExtra("extra_industryId", 5)
                .putExtra("extra_siteId", 3).putExtra("extra_site_name", "纺织网"));
        assertEquals("纺织网", s.getNavigationBarHelper().titleView.getText().toString());
        assertEquals(1, s.newsAdapter.getCount());
        assertTrue(texts(row(s.getListView(), 0)).contains("站内新闻"));
        server.stop();
        s.refresh();
        idle();
        assertEquals(1, s.newsAdapter.getCount());
    }

    @Test
    public void purchasesOfMyIndustryByCity() throws Exception {
        IndustryPurchaseTimeLineActivity p = open(IndustryPurchaseTimeLineActivity.class);
        assertEquals("棉布", ((TextView) p.findViewById(R.id.industry_nav_head)).getText().toString());
        assertEquals("全部城市", ((TextView) p.findViewById(R.id.city_nav_head)).getText().toString());
        assertEquals(20, p.getListAdapter().getCount());
        assertTrue(texts(row(p.getListView(), 0)).contains("采购21"));
        p.loadMore();
        idle();
        assertEquals(21, p.getListAdapter().getCount());
        p.findViewById(R.id.industry_nav_head).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        p.findViewById(R.id.city_nav_head).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        int beijing = -1;
        for (int i = 0; i < cities.getListView().getCount(); i++) if ("北京市".equals(cities.getListView().getItemAtPosition(i))) beijing = i;
        shadowOf(cities).clickOnItem(beijing);
        idle();
        assertEquals("北京市", ((TextView) p.findViewById(R.id.city_nav_head)).getText().toString());
        assertEquals(1, p.getListAdapter().getCount());
        assertTrue(texts(row(p.getListView(), 0)).contains("采购1"));
        server.stop();
        p.refresh();
        idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
