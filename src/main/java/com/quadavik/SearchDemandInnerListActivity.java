package com.quadavik;

/** Buyers tab of the compound search: users whose demand holds the keyword. */
public class SearchDemandInnerListActivity extends SearchPeopleInnerListActivity {

    @Override
    protected int getSearchType() {
        return 1;
    }
}
