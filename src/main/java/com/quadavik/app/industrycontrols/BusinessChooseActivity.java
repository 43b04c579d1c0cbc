/*
 * Collects industry codes either from its own list or from a chooser it starts, and every choice
 * goes through done. codes and names are filled together, so a list position maps to the code at
 * the same index. For type 2 both lists stay empty, and the answer arrives in onActivityResult
 * under request 1. done may get an empty list, in which case the returned code is an empty string.
 */
package com.quadavik.app.industrycontrols;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.quadavik.R;
import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.IndustrySelectedEvent;

import java.util.ArrayList;

/**
 * Chooses industries: for "extra_type" 2 a product industry, picked in the three-level
 * IndustryChooseActivity (those without products only with
 * "extra_is_show_empty_product_count_industry_data", an "all" row unless "extra_is_need_all_industry"
 * is false), else the business scopes (second-level product industries). One tap with
 * "extra_single_choose", else ticks and OK. The choice goes back as the result "extra_industry_code"
 * (the first code), as an IndustrySelectedEvent for the starting screen and, for business scopes, as
 * an IndustryChangeEvent (1 with "extra_not_choose", else 0).
 */
public class BusinessChooseActivity extends AbstractBaseActivity {

    /**
     * Parallel lists: names feeds the adapter and codes holds the code at the same position; add
     * is their only writer.
     */
    private final ArrayList<String> codes = new ArrayList<String>(), names = new ArrayList<String>();
    private ListView list;
    /**
     * Read once in onCreate; onActivityResult and done branch on it, so it decides whether the
     * chooser's result is used and which events are posted.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("extra_type", 0);
        boolean single = getIntent().getBooleanExtra("extra_single_choose", false);
        String title = getIntent().getStringExtra("extra_title");
        getNavigationBarHelper().titleView.setText(title != null ? title : getString(R.string.text_industry_choose));
        getNavigationBarHelper().showBackButton();
        if (type == 2) {
            // Request code 1 is what onActivityResult matches. The flag is inverted here: needing
            // the all row sends chooseType 0, not needing it sends 1; the show-empty flag passes
            // through unchanged.
            startActivityForResult(new Intent(this, IndustryChooseActivity.class)
                    .putExtra("extra_chooseType", getIntent().getBooleanExtra("extra_is_need_all_industry", true) ? 0 : 1)
                    .putExtra("extra_show_type", getIntent().getBooleanExtra("extra_is_show_empty_product_count_industry_data", true)), 1);
        } else {
            // Top-level industries are listed with an empty parent code, and only their children
            // become rows, so the top levels never appear.
            for (IndustryUniteCodeNew top : ProductIndustryConstantNew.list("")) {
                for (IndustryUniteCodeNew c : ProductIndustryConstantNew.list(top.iuCode)) add(c.iuCode, c.name);
            }
        }
        list = (ListView) findViewById(R.id.list);
        // Single mode has no check marks because a tap ends the screen at once.
        list.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> chosen = getIntent().getStringArrayListExtra("extra_industry_list");
        if (single) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(codes.get(position));
                    done(one);
                }
            });
        } else {
            // Pre-ticks each row whose code is in extra_industry_list; with no list, nothing is
            // ticked.
            for (int i = 0; i < codes.size(); i++) list.setItemChecked(i, chosen != null && chosen.contains(codes.get(i)));
            getNavigationBarHelper().setRightTextButton(getString(R.string.text_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> checked = new ArrayList<String>();
                    // Codes are gathered in list order, not tap order, so the first code returned
                    // is the topmost ticked one; with none ticked, done gets an empty list.
                    for (int i = 0; i < codes.size(); i++) if (list.isItemChecked(i)) checked.add(codes.get(i));
                    done(checked);
                }
            });
        }
    }

    /** The three-level chooser's product industry, as the type-2 pickers read it; without one nothing is chosen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (type == 2 && requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> one = new ArrayList<String>();
                one.add(data.getStringExtra("result_iu_code"));
                done(one);
            } else {
                // A cancelled chooser, or one with no data, closes this screen without a result or
                // any event.
                finish();
            }
        }
    }

    private void add(String code, String name) {
        codes.add(code);
        names.add(name);
    }

    void done(ArrayList<String> chosen) {
        // An empty choice yields an empty string rather than no extra, so the caller always finds
        // extra_industry_code.
        String first = chosen.isEmpty() ? "" : chosen.get(0);
        setResult(RESULT_OK, new Intent().putExtra("extra_industry_code", first));
        // The ingredient and craft lists are always empty from this screen.
        EventBus.getDefault().post(new IndustrySelectedEvent(getPACN(), chosen, new ArrayList<String>(), new ArrayList<String>()));
        if (type != 2) {
            EventBus.getDefault().post(new IndustryChangeEvent(getIntent().getBooleanExtra("extra_not_choose", false) ? 1 : 0, chosen, first));
        }
        // Finishing after setResult delivers the result to the caller.
        finish();
    }
}
