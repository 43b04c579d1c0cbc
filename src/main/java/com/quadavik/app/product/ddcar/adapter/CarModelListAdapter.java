/*
 * Lists the car models chosen for a product, each row built in code as a name text with a remove
 * text beside it. The remove text carries its row position as tag and uses removeListener, which
 * the caller sets. The adapter never changes the list itself, so the caller removes the item and
 * notifies.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.ArrayList;

/** The chosen car models of a shop product, each with a remove control (tag = position). */
public class CarModelListAdapter extends BaseAdapter {

    /**
     * The caller's list is held, so removals the caller makes show after notifyDataSetChanged.
     */
    final ArrayList<CarModelsBean> models;
    final Context context;
    /**
     * Read on every getView, so a listener set after rows are drawn applies only to rows bound
     * afterwards.
     */
    public View.OnClickListener removeListener;

    public CarModelListAdapter(ArrayList<CarModelsBean> models, Context context) {
        this.models = models;
        this.context = context;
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
        // A recycled row already has its two children, so only text, tag and listener are
        // refreshed below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            // 12 density-independent pixels turned into pixels, e.g. density 2.0 gives 24.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView text = new TextView(context);
            text.setPadding(pad, pad, pad, pad);
            // Zero width with weight 1 lets the name fill all space left of the remove text.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView remove = new TextView(context);
            remove.setPadding(pad, pad, pad, pad);
            remove.setText("删除");
            row.addView(remove);
        }
        ((TextView) row.getChildAt(0)).setText(models.get(position).getDisplayName());
        // The tag is reset on every bind because a recycled row may have shown another position.
        row.getChildAt(1).setTag(Integer.valueOf(position));
        row.getChildAt(1).setOnClickListener(removeListener);
        return row;
    }
}
