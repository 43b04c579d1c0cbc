/*
 * Shows car model search results with check marks, either replacing the rows or appending another
 * batch. Each pick is stored on the model bean's selected flag, not in the view. A tap flips the
 * flag of the bean tagged on the row and updates its check at once, and getSelectedModels collects
 * the flagged beans in row order.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.ArrayList;
import java.util.List;

/** Search results; a tap on a row picks or unpicks its model. */
public class SelectableCarModelAdapter extends BaseAdapter implements View.OnClickListener {

    final Context context;
    /**
     * Typed as Object, but getView, onClick and getSelectedModels cast every entry to
     * CarModelsBean.
     */
    List<Object> rows = new ArrayList<Object>();

    public SelectableCarModelAdapter(Context context) {
        this.context = context;
    }

    public void setResults(List<Object> rows, boolean replace) {
        // With replace the given list itself is held, so later appends also go into the caller's
        // list.
        if (replace) this.rows = rows;
        else this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    public ArrayList<CarModelsBean> getSelectedModels() {
        // A new list, but it holds the same bean objects as the rows.
        ArrayList<CarModelsBean> list = new ArrayList<CarModelsBean>();
        for (Object o : rows) {
            if (((CarModelsBean) o).selected) list.add((CarModelsBean) o);
        }
        return list;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView v = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        CarModelsBean m = (CarModelsBean) rows.get(position);
        v.setText(m.getDisplayName());
        // The check comes from the bean, so a recycled view shows the right state for its new row.
        v.setChecked(m.selected);
        // onClick finds the model through this tag rather than a position, so it always acts on
        // the bean currently shown.
        v.setTag(m);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        CarModelsBean m = (CarModelsBean) v.getTag();
        // The flag lives on the bean, so the choice survives the row scrolling away and being
        // rebound.
        m.selected = !m.selected;
        ((CheckedTextView) v).setChecked(m.selected);
    }
}
