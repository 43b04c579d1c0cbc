/*
 * Holds a private copy of the picture list and lays the cells out four to a row, setting the
 * column count on the grid it is given at construction. Nothing is recycled: getView builds a new
 * square FrameLayout for every position, so each redraw reads the bitmaps from the beans again.
 * Callers replace the list with setImageBeans and must then call notifyDataSetChanged themselves,
 * since the setter does not.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.adapterbean.DynamicImageAdapterBean;
import com.bellatro.client.android.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a daily dynamic: one cell per picture with a delete mark (tagged with its
 * index, onDeleteClickListener), then an "add" cell while there are fewer than 9.
 */
public class DynamicImageGridAdapter extends BaseAdapter {

    public static final int MAX_IMAGES = 9;
    public View.OnClickListener onDeleteClickListener;
    private final Context context;
    private List<DynamicImageAdapterBean> beans = new ArrayList<DynamicImageAdapterBean>();

    public DynamicImageGridAdapter(Context context, ExpandGridView grid) {
        this.context = context;
        grid.setNumColumns(4);
    }

    public void setImageBeans(List<DynamicImageAdapterBean> beans) {
        // Copies the list, so later changes to the caller's list do not reach the grid until
        // setImageBeans is called again; a null list throws here.
        this.beans = new ArrayList<DynamicImageAdapterBean>(beans);
    }

    @Override
    public int getCount() {
        // Example: 3 pictures give 4 cells (3 plus the add cell); 9 pictures give exactly 9 cells
        // and no add cell.
        return beans.size() + (beans.size() < MAX_IMAGES ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < beans.size() ? beans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell side is 70 dp converted to pixels with the screen density, used for both width
        // and height.
        int size = DisplayUtil.dip2px(70, context.getResources().getDisplayMetrics().density);
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(size, size));
        if (position < beans.size()) {
            image.setImageBitmap(beans.get(position).mBitmap);
            ImageView delete = new ImageView(context);
            delete.setImageResource(android.R.drawable.ic_delete);
            // The boxed index is what onDeleteClickListener reads to know which picture to drop;
            // it is the position at draw time, so it holds only until the list changes and the
            // grid redraws.
            delete.setTag(Integer.valueOf(position));
            delete.setOnClickListener(onDeleteClickListener);
            // The delete mark is a third of the cell's side, pinned to the top right corner over
            // the picture.
            cell.addView(delete, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP | Gravity.RIGHT));
        } else {
            image.setImageResource(android.R.drawable.ic_input_add);
        }
        return cell;
    }
}
