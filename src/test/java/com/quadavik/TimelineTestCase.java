package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.IndustryActivity;
import com.bellatro.client.android.news.IndustryWebSitesActivity;
import com.bellatro.client.android.news.NewsActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** The timeline area's tests: the stand-in server with the test's rows, user 10001 (张伟) signed in, screens opened by Intent. */
public abstract class TimelineTestCase extends ServerTestCase {

    protected static final long ME = 10001, LINA = 10002;

    protected <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent());
    }

    /** The news module as the home tab's 行业资讯 row 行业新闻 opens it. */
    protected IndustryActivity industries() throws Exception {
        IndustryNewsTimeLineActivity n = (IndustryNewsTimeLineActivity) homeTab(R.id.tab4);
        return tap(n, row(n.getListView(), 1), IndustryActivity.class);
    }

    /** The news of the first industry, as its grid cell opens them. */
    protected NewsActivity news(IndustryActivity a) throws Exception {
        ((GridView) a.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        return open(NewsActivity.class, started(a));
    }

    /** The websites of the news' industry, as its control opens them. */
    protected IndustryWebSitesActivity sites(NewsActivity n) throws Exception {
        return tap(n, n.findViewById(R.id.text_websites), IndustryWebSitesActivity.class);
    }

    /** Business tab (main tab 4) → 我的采购 → the purchase at row position: its detail. */
    protected MyPurchaseDetailActivity myPurchase(int position) throws Exception {
        TabView4Activity t = (TabView4Activity) mainTab(4);
        t.findViewById(R.id.tab3).performClick();
        idle();
        Activity purchases = t.getCurrentActivity();
        ((ListView) purchases.findViewById(R.id.list)).performItemClick(null, position, position);
        return open(MyPurchaseDetailActivity.class, started(purchases));
    }

    /** All texts shown under v, joined with "|". */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The row at position of a list, laid out as the list shows it. */
    protected static View row(android.widget.AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    protected static JSONArray a(Object... items) {
        JSONArray a = new JSONArray();
        for (Object i : items) a.put(i);
        return a;
    }
}
