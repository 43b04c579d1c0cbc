/*
 * Shows one news article's title and address and lets the user send it into a chat or share it to
 * LinkedIn. onCreate sets up the bar, then asks for page 1 of the site's news with the ids from
 * the intent and searches it for the article id. The match replaces the article field, which both
 * bar buttons read when tapped. The callback object is also the Runnable posted to mHandler,
 * carrying the text it built to the content view.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.jmessage.chat.app.ChooseMyGroupOrFriendToSendListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news article ("extra_newsId") of a site's news ("extra_industyId", "extra_siteId",
 * "extra_plateId"): its title and address, found in the site's first news page. The bar sends it
 * to a contact or group, or shares it to LinkedIn (signing in first when there is no token).
 */
public class WebNewsActivity extends AbstractBaseActivity {

    /** The article as the site's news page gives it. */
    private JSONObject article = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_news_headlist);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_send_to_chat_friend_or_group), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article is serialised at tap time, so a tap before the reply arrives sends
                // "{}".
                startActivity(new Intent(WebNewsActivity.this, ChooseMyGroupOrFriendToSendListActivity.class)
                        .putExtra("extra_stringCustomMsgJsonBodyWithNewsArticle", article.toString()));
            }
        });
        ((TextView) getNavigationBarHelper().rightExtraTextButton).setText(R.string.text_linkedin);
        getNavigationBarHelper().rightExtraTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightExtraTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no LinkedIn token, the login screen opens with request code 1 instead of
                // sharing, and a later tap then shares.
                if (StringUtils.isEmpty(LinkedInConnect.getInstance().mAccessToken)) {
                    startActivityForResult(new Intent(WebNewsActivity.this, LinkedInLoginActivity.class), 1);
                } else {
                    // Shares the article's title and id with the current user's uid; before the
                    // reply arrives, these are "" and 0.
                    getThirdPartShareTools().shareToLinkedIn("news", article.optString("title"), article.optInt("id"), null,
                            getCurrentUser().uid, null);
                }
            }
        });
        // This is 0 when the extra is missing, which then matches only an entry whose id is 0 or
        // absent, because optInt gives 0.
        final int newsId = getIntent().getIntExtra("extra_newsId", 0);
        // Only page 1 is searched, so an article not on that page is not found and the text stays
        // empty. The key "extra_industyId" must match the senders' spelling.
        getNewsAppService().doGetSiteNews(getIntent().getIntExtra("extra_industyId", 0), getIntent().getIntExtra("extra_siteId", 0),
                getIntent().getIntExtra("extra_plateId", 0), 1, new ApiCallback<JSONObject>() {
                    // Built in onFinish and read in run. It starts empty, so a reply without a
                    // match sets the content view to empty text.
                    String text = "";

                    @Override
                    public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                        JSONArray links = json.optJSONObject("Result").optJSONArray("links");
                        for (int i = 0; links != null && i < links.length(); i++) {
                            if (links.optJSONObject(i).optInt("id") == newsId) {
                                article = links.optJSONObject(i);
                                // The loop keeps the last entry with the matching id. The text is
                                // the title on one line and the url on the next.
                                text = article.optString("title") + "\n" + article.optString("url");
                            }
                        }
                        // run() is posted through mHandler, so the view is set from the handler's
                        // thread rather than the callback's.
                        mHandler.post(this);
                    }

                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.text_content)).setText(text);
                    }
                });
    }
}
