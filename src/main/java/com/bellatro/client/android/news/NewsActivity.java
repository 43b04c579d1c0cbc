/*
 * Shows the news of an industry, or of one of its sites, in a NewsPlateFragment and wires the
 * title bar's controls. onCreate reads the industry id from either a string or an int extra and
 * records the requested type per industry in the preferences. It looks the industry up in the
 * cached tree for the title and the site name, and adds the fragment only on a fresh start. The
 * static instance points to the live screen and is cleared in onDestroy only if it still points to
 * this one.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.widget.NewsPlateFragment;
import com.quadavik.app.timeline.SiteNewsTimeLineActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news of an industry ("extr_news_type" 0, all its sites) or of one of its sites (1,
 * "extra_siteId"); the type is kept as the industry's last viewed type ("industryNewsType").
 * Controls open the industry's websites and, for one site, the site's news timeline.
 */
public class NewsActivity extends FragmentActivity {

    /**
     * Set in onCreate to the newest screen, so other code can reach the current news screen; it is
     * null once that screen is destroyed.
     */
    public static NewsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_plate_page);
        instance = this;
        // The home tab's news tile gives the industry as a String (its iuCode), the news screens as an int.
        String iuCode = getIntent().getStringExtra("extra_industryId");
        // A string extra wins: "12" gives 12, and Integer.parseInt throws on text that is not a
        // number. Without either extra, the id is 0.
        int industryId = iuCode != null ? Integer.parseInt(iuCode) : getIntent().getIntExtra("extra_industryId", 0);
        int type = getIntent().getIntExtra("extr_news_type", 0);
        // The key is the id as text; for example, "12" maps to 0 or 1. commit writes it
        // synchronously before the screen is built.
        getSharedPreferences("industryNewsType", MODE_PRIVATE).edit().putInt(industryId + "", type).commit();
        // This is null when the tree is not cached or lacks this id. The title then stays empty,
        // and the site name below stays "".
        JSONObject industry = NewsAppServiceImpl.getServiceInstance(this).getIndustryJsonObject(industryId);
        ((TextView) findViewById(R.id.text_title)).setText(industry == null ? "" : industry.optString("name"));
        // On recreation, the fragment manager restores the earlier fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            // Only type 1 passes the site id; any other type passes site 0. The plate is always 0.
            getSupportFragmentManager().beginTransaction().add(R.id.news_content,
                    NewsPlateFragment.newInstance(industryId, type == 1 ? getIntent().getIntExtra("extra_siteId", 0) : 0, 0)).commit();
        }
        // The websites control always opens the industry's site list with type 1.
        startOnClick(findViewById(R.id.text_websites), new Intent(this, IndustryWebSitesActivity.class)
                .putExtra("extra_industryId", industryId).putExtra("extr_news_type", 1));
        if (type == 1) {
            int siteId = getIntent().getIntExtra("extra_siteId", 0);
            String siteName = "";
            // The tree spells the sites key "websits". The loop keeps the last match, and an
            // unmatched id leaves the name empty.
            JSONArray sites = industry == null ? null : industry.optJSONArray("websits");
            for (int i = 0; sites != null && i < sites.length(); i++) {
                if (sites.optJSONObject(i).optInt("id") == siteId) siteName = sites.optJSONObject(i).optString("name");
            }
            View siteNews = findViewById(R.id.text_site_news);
            // The control is made visible only here, so for type 0 it keeps the layout's own
            // visibility.
            siteNews.setVisibility(View.VISIBLE);
            startOnClick(siteNews, new Intent(this, SiteNewsTimeLineActivity.class).putExtra("extra_industryId", industryId)
                    .putExtra("extra_siteId", siteId).putExtra("extra_site_name", siteName));
        }
    }

    /**
     * The intent is built once at setup, so each click starts the same target with the extras
     * fixed in onCreate.
     */
    private void startOnClick(View control, final Intent intent) {
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer screen's reference from being cleared when an older
        // screen is destroyed after it.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
