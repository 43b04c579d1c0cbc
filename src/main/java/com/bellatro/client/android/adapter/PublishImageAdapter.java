/*
 * Keeps two lists: images, synchronized, which any thread may add to, and shown, a snapshot the
 * grid actually draws. notifyDataSetChanged copies images into shown under the list's lock, so
 * counts, positions and paths stay consistent while the grid draws even if a picture is being
 * added elsewhere. Server pictures contribute ids through addPicId or through their bean's id, and
 * getPicIds merges both; getPicUrls gathers the bean urls. Cells are 70 dp images decoded from
 * local paths on each bind, four columns per row.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * The pictures of a purchase in a grid: one cell per picture, then a "+" cell while there are fewer
 * than 4. Pictures may be added from any thread; the grid shows them after notifyDataSetChanged.
 */
public class PublishImageAdapter extends BaseAdapter {

    public static final int MAX_IMAGES = 4;

    private final Activity context;
    /**
     * Written from any thread; each iteration over it here holds its lock, as synchronizedList
     * requires for iteration.
     */
    private final List<PublishPurchaseImageAdapterBean> images = Collections.synchronizedList(new ArrayList<PublishPurchaseImageAdapterBean>());
    /**
     * Replaced as a whole in notifyDataSetChanged and never changed in place.
     */
    private List<PublishPurchaseImageAdapterBean> shown = new ArrayList<PublishPurchaseImageAdapterBean>();
    /** Ids of pictures the purchase already has on the server. */
    private final Set<Integer> picIds = Collections.synchronizedSet(new LinkedHashSet<Integer>());

    public PublishImageAdapter(Activity context, ExpandGridView grid) {
        this.context = context;
        grid.setNumColumns(MAX_IMAGES);
    }

    public int getImageCount() {
        // Counts every added picture, including ones not yet in the snapshot shown by the grid.
        return images.size();
    }

    public boolean isImageItem(int position) {
        return position >= 0 && position < shown.size();
    }

    public boolean isAddItem(int position) {
        // Example: with 2 shown, position 2 is the add cell; with 4 shown there is no add cell.
        return position == shown.size() && shown.size() < MAX_IMAGES;
    }

    /**
     * Paths come from the snapshot, so pictures added after the last notifyDataSetChanged are left
     * out.
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (PublishPurchaseImageAdapterBean b : shown) paths.add(b.mPath);
        return paths;
    }

    public void addImage(PublishPurchaseImageAdapterBean bean) {
        images.add(bean);
    }

    public void addPicId(int id) {
        picIds.add(id);
    }

    /** The server ids of all pictures, each once (a stored picture sent again keeps its id). */
    public JSONArray getPicIds() {
        // Starts from the ids added directly, in insertion order, then adds bean ids; the set
        // drops duplicates. Example: picIds {5} and beans with ids 5 and 7 give [5,7].
        Set<Integer> ids = new LinkedHashSet<Integer>(picIds);
        synchronized (images) {
            // Only positive ids count; 0 or less means the picture has no server id.
            for (PublishPurchaseImageAdapterBean b : images) if (b.mId > 0) ids.add(b.mId);
        }
        return new JSONArray(ids);
    }

    public JSONArray getPicUrls() {
        JSONArray urls = new JSONArray();
        synchronized (images) {
            // Null or empty urls are skipped, so pictures with only a local path add nothing.
            for (PublishPurchaseImageAdapterBean b : images) if (b.mUrl != null && b.mUrl.length() > 0) urls.put(b.mUrl);
        }
        return urls;
    }

    @Override
    public void notifyDataSetChanged() {
        synchronized (images) {
            // Copying under the list's own lock means a concurrent addImage lands wholly before or
            // wholly after the snapshot.
            shown = new ArrayList<PublishPurchaseImageAdapterBean>(images);
        }
        // The snapshot is taken before notifying, so the grid reads the new counts when it
        // redraws.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size() + (shown.size() < MAX_IMAGES ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isImageItem(position) ? shown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is an ImageView, which every cell this adapter
        // builds is.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = DisplayUtil.dip2px(70, context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isImageItem(position)) {
            // Decodes the picture from its local path at the cell's pixel size on every bind.
            view.setImageBitmap(IOUtils.decodeBitmap(shown.get(position).mPath, size, size));
        } else {
            view.setImageResource(android.R.drawable.ic_input_add);
        }
        return view;
    }
}
