/*
 * Shows the editor's picture paths in at most 8 cells and handles its own delete taps, being the
 * click listener of every delete control. A delete removes the path from the list given through
 * setImageList, which is the caller's own list rather than a copy, then tells the external delete
 * listener and redraws. Thumbnails come first from the editor activity's cache by path; paths
 * without one load through ImageLoader2.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bellatro.client.android.util.ImageLoader2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;
import com.quadavik.app.product.ProductEditActivityV2;

import java.util.ArrayList;

/**
 * The pictures of the product editor: one cell per picture (local ones drawn from the editor's
 * thumbnails, server ones loaded) with a delete control, then an add cell while fewer than 8.
 */
public class ProductImageGridAdapter extends BaseAdapter implements View.OnClickListener {

    static final int MAX = 8;
    final Context context;
    final ProductEditActivityV2 activity;
    ArrayList<String> images = new ArrayList<String>();
    View.OnClickListener deleteListener;

    public ProductImageGridAdapter(Context context, ProductEditActivityV2 activity, GridView grid) {
        this.context = context;
        this.activity = activity;
    }

    public void setImageList(ArrayList<String> images) {
        // Keeps the caller's list itself, so removals in onClick change it too and the caller sees
        // them without copying back.
        this.images = images;
    }

    public void setOnImageDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getCount() {
        // Example: 3 paths give 4 cells, the last an add cell; 7 give 8; 8 or more give 8 picture
        // cells and no add cell.
        return Math.min(images.size() + 1, MAX);
    }

    @Override
    public Object getItem(int position) {
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_product_image, parent, false);
        SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.image);
        View delete = cell.findViewById(R.id.image_delete);
        String path = (String) getItem(position);
        // The add cell hides its delete control, so only picture cells can take a delete tap.
        delete.setVisibility(path == null ? View.GONE : View.VISIBLE);
        delete.setTag(R.id.tag_image_url, path);
        delete.setOnClickListener(this);
        // A thumbnail already held by the editor is used in preference to loading the path again.
        Bitmap thumb = path == null ? null : activity.getCachedBitmap(path);
        if (path == null) {
            image.setImageResource(R.drawable.add_pic_bg);
        } else if (thumb != null) {
            image.setImageBitmap(thumb);
        } else {
            ImageLoader2.displayImage(image, path);
        }
        return cell;
    }

    @Override
    public void onClick(View v) {
        // List.remove(Object) drops only the first path equal to the tag, so of two equal paths
        // one goes per tap.
        images.remove(v.getTag(R.id.tag_image_url));
        // The external listener runs after the removal, so it already sees the shorter list; the
        // redraw comes last.
        if (deleteListener != null) deleteListener.onClick(v);
        notifyDataSetChanged();
    }
}
