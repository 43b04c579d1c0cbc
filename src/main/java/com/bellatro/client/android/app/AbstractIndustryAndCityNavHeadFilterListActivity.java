/*
 * Lets a list screen be narrowed by industry and by city through two tappable heads, each opening
 * a dialog of choices. FilterView.show builds parallel lists of labels and values, so the tapped
 * index selects both the text shown in the head and the value stored. A choice writes
 * selectedIndustry or cityCode, updates the head and calls postRefresh. The heads are looked up
 * after super.onCreate, so the layout must already contain both ids.
 */
package com.bellatro.client.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list filtered by an industry (selectedIndustry) and a city (cityCode, "" = all cities), each
 * shown in a head above the list (R.id.industry_nav_head, R.id.city_nav_head); tapping a head picks
 * another one and refreshes the list. The subclass sets its layout before super.onCreate.
 */
public abstract class AbstractIndustryAndCityNavHeadFilterListActivity extends AbstractListActivity {

    /**
     * Stays null until the user picks an industry; nothing here sets a default.
     */
    protected IndustryUniteCode selectedIndustry;
    /**
     * Holds the chosen area name, not an area id; "" is the all-cities entry.
     */
    protected String cityCode = "";
    protected NavHead industryNavHead, cityNavHead;
    protected FilterView industryFilterView, cityFilterView;

    /** A head showing the chosen industry or city. */
    public static class NavHead {
        final TextView view;
        /**
         * Starts as ""; setIndustry stores the industry code, while setCity leaves it unchanged.
         */
        public String code = "";

        NavHead(TextView view) {
            this.view = view;
        }

        public void setIndustry(String iuCode, String name) {
            code = iuCode;
            view.setText(name);
        }

        public void setCity(String name) {
            view.setText(name);
        }
    }

    /** A list of choices opened from a head. */
    public class FilterView {
        final boolean industry;
        AlertDialog dialog;
        /**
         * Written when an industry is chosen in the dialog, or by a subclass through
         * setIndustryPosition.
         */
        IndustryUniteCode position;

        FilterView(boolean industry) {
            this.industry = industry;
        }

        public void setIndustryPosition(IndustryUniteCode iu) {
            position = iu;
        }

        public boolean isShown() {
            return dialog != null && dialog.isShowing();
        }

        public void hide() {
            if (isShown()) dialog.dismiss();
        }

        public void dismiss() {
            hide();
        }

        void show() {
            // names and items are parallel: index i of one matches index i of the other. In the
            // city list, index 0 is the all-cities text with the value "", and index 1 is the
            // first area of the first top-level area.
            final List<String> names = new ArrayList<String>();
            final List<Object> items = new ArrayList<Object>();
            if (industry) {
                for (IndustryUniteCode iu : ProductIndustryConstant.getFirstIndustryCollection()) {
                    items.add(iu);
                    names.add(iu.name);
                }
            } else {
                names.add(getString(R.string.text_all_city));
                items.add("");
                for (CityAreaConstant.CityArea p : CityAreaConstant.getFirstCityAreas()) {
                    for (CityAreaConstant.CityArea a : CityAreaConstant.getCityAreas(p.areaID)) {
                        items.add(a.areaName);
                        names.add(a.areaName);
                    }
                }
            }
            // Each call builds a new dialog and replaces the dialog field; the top activity owns
            // it, since this screen may sit inside a group.
            dialog = new AlertDialog.Builder(getMainActivity()).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (industry) {
                        // Updates both the screen's selection and this view's position at once.
                        selectedIndustry = position = (IndustryUniteCode) items.get(which);
                        industryNavHead.setIndustry(selectedIndustry.iuCode, selectedIndustry.name);
                    } else {
                        cityCode = (String) items.get(which);
                        cityNavHead.setCity(names.get(which));
                    }
                    // Refreshes the list after either kind of choice.
                    postRefresh();
                }
            }).show();
        }
    }

    protected boolean isIndustryFilterEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        industryNavHead = new NavHead((TextView) findViewById(R.id.industry_nav_head));
        cityNavHead = new NavHead((TextView) findViewById(R.id.city_nav_head));
        industryFilterView = new FilterView(true);
        cityFilterView = new FilterView(false);
        industryNavHead.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isIndustryFilterEnabled returns false the head is still shown, but taps on
                // it do nothing.
                if (isIndustryFilterEnabled()) industryFilterView.show();
            }
        });
        cityNavHead.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityFilterView.show();
            }
        });
    }
}
