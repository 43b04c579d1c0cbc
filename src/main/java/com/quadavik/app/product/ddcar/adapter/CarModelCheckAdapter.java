/*
 * Shows car models as plain text rows by display name. setCarModels either replaces the whole list
 * or appends another batch to it, and refreshes the view in both cases.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.ArrayList;
import java.util.List;

/** Read-only rows of car models. */
public class CarModelCheckAdapter extends BaseAdapter {

    final Context context;
    List<CarModelsBean> models = new ArrayList<CarModelsBean>();

    public CarModelCheckAdapter(Context context) {
        this.context = context;
    }

    public void setCarModels(List<CarModelsBean> models, boolean replace) {
        // With replace the given list itself is held, so a later call with replace false adds into
        // that same list object, which the caller also sees.
        if (replace) this.models = models;
        else this.models.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CarModelsBean getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise the platform's single-line item is inflated.
        TextView v = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        v.setText(models.get(position).getDisplayName());
        return v;
    }
}
