package com.quadavik;

/** Sellers tab of the compound search: users whose supply holds the keyword. */
public class SearchSupplyInnerListActivity extends SearchPeopleInnerListActivity {

    @Override
    protected int getSearchType() {
        return 2;
    }
}
