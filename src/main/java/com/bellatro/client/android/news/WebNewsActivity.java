package com.bellatro.client.android.news;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news article ("extra_newsId") of a site's news ("extra_industyId", "extra_siteId",
 * "extra_plateId"): its title and address, found in the site's first news page.
 */
public class WebNewsActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_news_headlist);
        getNavigationBarHelper().showBackButton();
        final int newsId = getIntent().getIntExtra("extra_newsId", 0);
        getNewsAppService().doGetSiteNews(getIntent().getIntExtra("extra_industyId", 0), getIntent().getIntExtra("extra_siteId", 0),
                getIntent().getIntExtra("extra_plateId", 0), 1, new ApiCallback<JSONObject>() {
                    String text = "";

                    @Override
                    public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                        JSONArray links = json.optJSONObject("Result").optJSONArray("links");
                        for (int i = 0; links != null && i < links.length(); i++) {
                            if (links.optJSONObject(i).optInt("id") == newsId) {
                                text = links.optJSONObject(i).optString("title") + "\n" + links.optJSONObject(i).optString("url");
                            }
                        }
                        mHandler.post(this);
                    }

                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.text_content)).setText(text);
                    }
                });
    }
}
