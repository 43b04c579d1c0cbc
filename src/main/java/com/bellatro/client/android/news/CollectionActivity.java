/*
 * Lists the news items saved in the collection store by title and opens the tapped one as an
 * article. The items are read once in onCreate, so the list does not change while the screen is
 * open. Each row position indexes the same list the titles came from.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The saved news ({"id", "title", "industryId", "siteId", "plateId"}); a row opens the article. */
public class CollectionActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news_list);
        super.onCreate(savedInstanceState);
        mLabelTitle.setText(R.string.text_news_collection);
        getNavigationBarHelper().showBackButton();
        // queryAll returns an empty list when nothing is stored or the stored text cannot be
        // parsed, and the screen then shows no rows.
        final List<JSONObject> items = getNewsCollectionService().queryAll();
        List<String> titles = new ArrayList<String>();
        // optString gives "" for a missing title, so such an item still gets a row and positions
        // stay aligned with items.
        for (JSONObject o : items) titles.add(o.optString("title"));
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject o = items.get(position);
                // The extras use the keys WebNewsActivity reads, including its spelling
                // "extra_industyId". A missing id becomes 0 through optInt.
                startSlideActivity(new Intent(CollectionActivity.this, WebNewsActivity.class).putExtra("extra_industyId", o.optInt("industryId"))
                        .putExtra("extra_siteId", o.optInt("siteId")).putExtra("extra_plateId", o.optInt("plateId"))
                        .putExtra("extra_newsId", o.optInt("id")));
            }
        });
    }
}
