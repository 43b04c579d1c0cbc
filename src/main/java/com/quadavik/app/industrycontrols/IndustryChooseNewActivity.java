/*
 * Builds a multi-choice list from the children of each top-level industry, skipping the ingredient
 * (90) and craft (91) branches unless the intent asks for them. The IndustryUniteCodeNew items are
 * kept in step with the row names. On OK, onClick sorts the ticked codes into three lists by
 * prefix. It posts them only when at least one plain industry is ticked.
 */
package com.quadavik.app.industrycontrols;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.quadavik.R;
import com.quadavik.event.IndustrySelectedEvent;

import java.util.ArrayList;

/**
 * Picks product industries (the second level of the industry tree), with ingredients and crafts
 * when asked; OK posts IndustrySelectedEvent addressed to the screen that opened this one.
 */
public class IndustryChooseNewActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Top-level codes whose rows get a parent prefix and are split out on OK.
     */
    static final String INGREDIENT = "90", CRAFT = "91";
    private final ArrayList<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText("选择行业");
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_ok), this);
        boolean withIngredients = getIntent().getBooleanExtra("extra_is_choose_ingredient", false);
        ArrayList<String> names = new ArrayList<String>();
        for (IndustryUniteCodeNew top : ProductIndustryConstantNew.list("")) {
            boolean extra = top.iuCode.equals(INGREDIENT) || top.iuCode.equals(CRAFT);
            if (extra && !withIngredients) continue;
            for (IndustryUniteCodeNew c : ProductIndustryConstantNew.list(top.iuCode)) {
                items.add(c);
                // Rows from the extra branches carry the parent name; e.g. parent "X" and child
                // "Y" show as "X：Y".
                names.add(extra ? top.name + "：" + c.name : c.name);
            }
        }
        list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> chosen = getIntent().getStringArrayListExtra("extra_industry_list");
        for (int i = 0; i < items.size(); i++) {
            // items and rows share indexes, so a row is ticked when its item's code is in the
            // passed list.
            list.setItemChecked(i, chosen != null && chosen.contains(items.get(i).iuCode));
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> industries = new ArrayList<String>(), ingredients = new ArrayList<String>(), crafts = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (list.isItemChecked(i)) {
                // A code starting with 90 goes to ingredients, one starting with 91 to crafts, and
                // any other to industries.
                String code = items.get(i).iuCode;
                (code.startsWith(INGREDIENT) ? ingredients : code.startsWith(CRAFT) ? crafts : industries).add(code);
            }
        }
        // Ingredients or crafts alone are not enough; without a plain industry a toast shows and
        // the screen stays open.
        if (industries.isEmpty()) {
            getActivityHelper().showToast("请选择行业");
            return;
        }
        EventBus.getDefault().post(new IndustrySelectedEvent(getPACN(), industries, ingredients, crafts));
        finish();
    }
}
