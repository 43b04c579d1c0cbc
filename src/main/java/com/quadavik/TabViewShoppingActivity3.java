/*
 * A product line list that keeps its own industry code, taken from the extra_industry_code extra,
 * or empty when that extra is missing. The inherited selectedIUCode is static and shared with
 * every product line list, so this list writes its own code there before the base onCreate and
 * again before every load.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.bellatro.android.util.StringUtils;

public class TabViewShoppingActivity3 extends ProductLineNewActivity {

    private String industryCode;
	
	@Override
    public void loadData(boolean isLoadMoreAction) {
		// Another product list may have changed the shared code since this one last loaded, so it
		// is set again before each load, including load-more.
		selectedIUCode = industryCode;
    	super.loadData(isLoadMoreAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		industryCode = getIntent().getStringExtra("extra_industry_code");
        industryCode = StringUtils.isEmpty(industryCode) ? "" : industryCode;
        selectedIUCode = industryCode;
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tab's own industry chooser (269) picks the industry this tab keeps from then on.
        if (requestCode == 269 && resultCode == RESULT_OK) {
            String chosen = data.getStringExtra("extra_industry_code");
            industryCode = StringUtils.isEmpty(chosen) ? "" : chosen;
            getIntent().putExtra("extra_industry_code", industryCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
