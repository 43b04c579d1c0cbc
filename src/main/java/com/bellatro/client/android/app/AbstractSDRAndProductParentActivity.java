package com.bellatro.client.android.app;

import android.os.Bundle;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;

/**
 * A search result list (people, buyers, sellers or products) shown as a tab of the compound search
 * group. Its options come from the extras "extra_keyword", "extra_optionCity" and
 * "extra_optionIndustryUnionCode"; the group reads and writes the fields and refreshes the tab.
 */
public abstract class AbstractSDRAndProductParentActivity extends AbstractListActivity {

    public String keyword;
    public String optionCity;
    public IndustryUniteCode industryUniteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        keyword = getIntent().getStringExtra("extra_keyword");
        optionCity = getIntent().getStringExtra("extra_optionCity");
        industryUniteCode = getIntent().getParcelableExtra("extra_optionIndustryUnionCode");
        super.onCreate(savedInstanceState);
    }

    public String getSearchKeyword() {
        return keyword;
    }

    /** Searches again with a new keyword. */
    public void search(String query) {
        keyword = query;
        postRefresh();
    }
}
