package com.bellatro.client.android.news;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.widget.NewsPlateFragment;

import org.json.JSONObject;

/**
 * The news of an industry ("extr_news_type" 0, all its sites) or of one of its sites (1,
 * "extra_siteId"); the type is kept as the industry's last viewed type ("industryNewsType").
 */
public class NewsActivity extends FragmentActivity {

    public static NewsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_plate_page);
        instance = this;
        // The home tab's news tile gives the industry as a String (its iuCode), the news screens as an int.
        String iuCode = getIntent().getStringExtra("extra_industryId");
        int industryId = iuCode != null ? Integer.parseInt(iuCode) : getIntent().getIntExtra("extra_industryId", 0);
        int type = getIntent().getIntExtra("extr_news_type", 0);
        getSharedPreferences("industryNewsType", MODE_PRIVATE).edit().putInt(industryId + "", type).commit();
        JSONObject industry = NewsAppServiceImpl.getServiceInstance(this).getIndustryJsonObject(industryId);
        ((TextView) findViewById(R.id.text_title)).setText(industry == null ? "" : industry.optString("name"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.news_content,
                    NewsPlateFragment.newInstance(industryId, type == 1 ? getIntent().getIntExtra("extra_siteId", 0) : 0, 0)).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
