/*
 * Feeds an adapter view with one plain text cell per brand name, in the order of the list handed
 * to setBrands, and counts brands per sort letter. setBrands only swaps the list reference and
 * does not call notifyDataSetChanged, so the caller has to refresh the view.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavik.app.product.ddcar.adapterbean.BrandSortEntityBean;

import java.util.ArrayList;

/** Brand cells of the brand search grid, in the order of the given list. */
public class BrandListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so getCount and getLetterCount work before setBrands is called.
     */
    private ArrayList<BrandSortEntityBean> brands = new ArrayList<BrandSortEntityBean>();

    public BrandListAdapter(Context context) {
        this.context = context;
    }

    public void setBrands(ArrayList<BrandSortEntityBean> brands) {
        // The caller's list is held by reference, so later changes to it show up here.
        this.brands = brands;
    }

    /** How many brands are sorted under that letter. */
    public int getLetterCount(String letter) {
        // Linear scan over all brands. For example, letters A, A, B give 2 for "A"; brands with no
        // letter set count under "#".
        int n = 0;
        for (BrandSortEntityBean b : brands) {
            if (b.getSortLetter().equals(letter)) n++;
        }
        return n;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public BrandSortEntityBean getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; otherwise the platform's single-line item is inflated.
        TextView v = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        v.setText(brands.get(position).brandName);
        return v;
    }
}
