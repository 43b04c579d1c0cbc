/*
 * Fills two index-aligned lists in onCreate: the names shown and the value returned for each. The
 * data comes from the intent extras and the constant tables, and only the names go to a plain
 * platform list. A tap returns the value at the tapped position and finishes. In city mode both
 * lists hold the same strings; in industry mode each value is a second-level industry code.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses a city ("extra_chooseType" 1: the "extra_optionTopHotCityArray" options, then the cities;
 * result "result_cityName") or an industry (type 2; result "result_industryUnionCode"): a person industry for
 * "extra_industryType" 0, else a product industry.
 */
public class CityAndIndustryFilterSearchActivity extends AbstractBaseActivity {

    /**
     * names and values always grow together, so names.get(i) is the row shown at position i and
     * values.get(i) is what that row returns.
     */
    private final ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().showBackButton();
        // A missing extra counts as city mode because the default is 1; every other type value
        // selects industry mode.
        final boolean city = getIntent().getIntExtra("extra_chooseType", 1) == 1;
        getNavigationBarHelper().titleView.setText(city ? R.string.text_select_city : R.string.text_industry_choose);
        if (city) {
            String[] top = getIntent().getStringArrayExtra("extra_optionTopHotCityArray");
            // Hot-city options are added first, so they sit above the city rows. Without the
            // extra, only cities are listed. Nothing is de-duplicated, so a hot city can appear
            // twice.
            if (top != null) names.addAll(Arrays.asList(top));
            // Each first-level area contributes the names of its child areas; the first-level
            // names themselves are not listed.
            for (CityAreaConstant.CityArea province : CityAreaConstant.getFirstCityAreas()) {
                names.addAll(CityAreaConstant.getCityAreaNames(CityAreaConstant.getCityAreas(province.areaID)));
            }
            // In city mode the returned value is the shown name itself.
            values.addAll(names);
        } else if (getIntent().getIntExtra("extra_industryType", 1) == 0) {
            for (IndustryUniteCode top : UserIndustryConstant.getFirstIndustryCollection()) {
                // Only second-level industries become rows; the top level just groups them.
                for (IndustryUniteCode c : UserIndustryConstant.list(top.iuCode)) {
                    names.add(c.name);
                    values.add(c.iuCode);
                }
            }
        } else {
            // The outer loop walks what list("") returns and takes the children of each entry
            // through its iuCode; only those children become rows.
            for (IndustryUniteCodeNew top : ProductIndustryConstantNew.list("")) {
                for (IndustryUniteCodeNew c : ProductIndustryConstantNew.list(top.iuCode)) {
                    names.add(c.name);
                    values.add(c.iuCode);
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes values directly, because the adapter holds names in the same
                // order. For example, with two hot cities, tapping row 2 returns the first listed
                // city's name.
                setResult(RESULT_OK, new Intent().putExtra(city ? "result_cityName" : "result_industryUnionCode", values.get(position)));
                finish();
            }
        });
    }
}
