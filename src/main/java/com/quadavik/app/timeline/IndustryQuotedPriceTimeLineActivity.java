/*
 * Full-screen list of today's quoted prices. It reuses the shared industry-news base class with
 * news type 2 and takes its industry code from the "extra_person_iucode" extra that the home news
 * feed passes in.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;

/**
 * 今日行情价
 */
public class IndustryQuotedPriceTimeLineActivity
		extends
			AbstractIndustryNewsTimeLineActivity {

	@Override
	public int getNewsType() {
		return 2;
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty(){
		return getString(R.string.text_industry_no_have_quoted_price_data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// Set after super.onCreate from the intent extra; it is null when the caller did not pass
		// the code.
		currentIndustryCode = getIntent().getStringExtra("extra_person_iucode");
		getNavigationBarHelper().titleView
				.setText(R.string.text_industry_today_quoted_price);
		getNavigationBarHelper().init();
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
	}
}
