/*
 * Shows a keyword box with a search button on the bar's right side. A trimmed, non-empty keyword
 * opens SearchProductListActivity by class name, with the keyword as an extra.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** Product search ("extra_type" 0): a keyword opens the product search results. */
public class ProductOrSDRFilterSearchActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_filter_search);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.hint_search_all_products);
        getNavigationBarHelper().showBackButton();
        final EditText input = (EditText) findViewById(R.id.input_keyword);
        getNavigationBarHelper().setRightTextButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = input.getText().toString().trim();
                // A keyword of only spaces trims to empty, so it shows the search hint as a toast
                // and starts nothing.
                if (keyword.length() == 0) {
                    getActivityHelper().showToast(R.string.hint_search_all_products);
                    return;
                }
                // The target is named by a string, so the compiler does not catch a rename or move
                // of SearchProductListActivity; it fails only when this runs.
                startActivity(new Intent().setClassName(ProductOrSDRFilterSearchActivity.this, "com.quadavik.SearchProductListActivity")
                        .putExtra("extra_searchKeyWord", keyword));
            }
        });
    }
}
