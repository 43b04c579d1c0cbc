/*
 * Runs the picture grid of a screen, either showing given picture URLs or collecting pictures to
 * upload. The constructor binds itself as the grid's adapter and click listener. The items list is
 * the one shared state: a bean holds either picture bytes (added locally) or a URL (given, or set
 * by a successful upload). An editable grid shows an extra add cell while there is room, and
 * tapping it opens the chooser for the remaining slots. The screen then hands the picked or
 * cropped pictures back to processGalleryPhotos or processCropPhoto, and getImageUrls collects the
 * URLs of the uploads that succeeded.
 */
package com.bellatro.client.android.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.upload.sdk.http.UploadResult;
import com.upload.sdk.storage.UploadCallback;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.presenter.ReplyCallback;

/**
 * The photo grid (R.id.photo_grid) of the hosting screen: shows given picture URLs, or collects up
 * to maxCount pictures picked with the image chooser (the add cell) and uploads them.
 */
public class PhotoGridHelper extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Request code that onItemClick starts the chooser with.
     */
    public static final int REQUEST_PICK = 202;
    private final AbstractBaseActivity activity;
    private final int maxCount;
    private final boolean readOnly;
    /**
     * Set only by the six-argument constructor; with the three-argument one it stays 0.
     */
    private int addIcon;
    /**
     * Grid order: cell i shows items.get(i), and any add cell comes after the last item.
     */
    private final List<GridImageAdapterBean> items = new ArrayList<GridImageAdapterBean>();

    /**
     * Editable grid: delegates with readOnly false, then sets the add-cell icon; the remaining
     * resource arguments are not read.
     */
    public PhotoGridHelper(AbstractBaseActivity activity, int maxCount, int addIcon, int addIconPressed, int placeholder,
                           int placeholder2) {
        this(activity, maxCount, false);
        this.addIcon = addIcon;
    }

    public PhotoGridHelper(AbstractBaseActivity activity, int maxCount, boolean readOnly) {
        this.activity = activity;
        this.maxCount = maxCount;
        this.readOnly = readOnly;
        // The activity's current layout must already contain R.id.photo_grid, so this has to be
        // called after the content view is set; otherwise the cast view is null and setAdapter
        // throws.
        GridView grid = (GridView) activity.findViewById(R.id.photo_grid);
        grid.setAdapter(this);
        grid.setOnItemClickListener(this);
    }

    /**
     * Returns the live list, not a copy, so callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public List<GridImageAdapterBean> getImageBeans() {
        return items;
    }

    public List<GridImageAdapterBean> getItems() {
        return items;
    }

    /**
     * Replaces everything with URL beans and applies no maxCount cap. With urls.size() >=
     * maxCount, hasAddCell is false, so no add cell is shown.
     */
    public void showImages(ArrayList<String> urls) {
        items.clear();
        for (String url : urls) {
            items.add(new GridImageAdapterBean(null, url));
        }
        notifyDataSetChanged();
    }

    /** The URLs of the uploaded pictures. */
    public JSONArray getImageUrls() {
        // Keeps only beans flagged by a successful upload in uploadImage, in grid order.
        JSONArray urls = new JSONArray();
        for (GridImageAdapterBean b : items) {
            if (b.mIsUploadSuccess) {
                urls.put(b.mUrl);
            }
        }
        return urls;
    }

    public JSONArray getUploadedIds() {
        return getImageUrls();
    }

    /** Uploads one picture; the callback hears the outcome (a failure is also shown). */
    public void uploadImage(final GridImageAdapterBean bean, boolean compress, final UploadCallback callback) {
        // Sends the bean's bytes as one Base64 line (NO_WRAP). The callback hears both success and
        // failure; on failure the progress is hidden and the server's error shown first, and
        // bean.mUrl keeps its earlier value.
        activity.getAppService().uploadImage(Base64.encodeToString(bean.mBitmapData, Base64.NO_WRAP), new ReplyCallback(activity) {
            protected void onReply(ImResponse r) {
                if (r.isSuccess()) {
                    bean.mUrl = r.data.optString("url");
                    bean.mIsUploadSuccess = true;
                } else {
                    activity.getActivityHelper().hideProgress();
                    activity.getActivityHelper().showResponseError(r, "图片上传失败");
                }
                // For example, a failed upload of a freshly picked bean reports a null URL with
                // UploadResult(500, r.message), and a success reports the new URL with (200,
                // null).
                callback.onUploadResult(bean.mUrl, new UploadResult(r.isSuccess() ? 200 : 500, r.isSuccess() ? null : r.message), r.data);
            }
        });
    }

    public void processCropPhoto(int requestCode, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes the crop as JPEG at quality 80 before storing the bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        add(out.toByteArray());
        notifyDataSetChanged();
    }

    public void addCropPhoto(int requestCode, Bitmap bitmap) {
        processCropPhoto(requestCode, bitmap);
    }

    /**
     * Reads each file whole into memory. An unreadable file only shows a toast and the loop goes
     * on; the grid is refreshed once, after all paths.
     */
    public void processGalleryPhotos(int requestCode, ArrayList<String> paths, ArrayList<Boolean> compress) {
        for (String path : paths) {
            try {
                add(Files.readAllBytes(new File(path).toPath()));
            } catch (IOException e) {
                activity.getActivityHelper().showToast("图片读取失败");
            }
        }
        notifyDataSetChanged();
    }

    public void addGalleryPhotos(int requestCode, ArrayList<String> paths, ArrayList<Boolean> compress) {
        processGalleryPhotos(requestCode, paths, compress);
    }

    /**
     * Silently drops pictures once the grid is full, for example with maxCount 9 and 8 items, only
     * the first of 3 picked pictures is kept.
     */
    private void add(byte[] data) {
        if (items.size() < maxCount) {
            items.add(new GridImageAdapterBean(data, null));
        }
    }

    private boolean hasAddCell() {
        // A read-only grid never shows the add cell, and a full one hides it.
        return !readOnly && items.size() < maxCount;
    }

    public int getCount() {
        // For example, an editable grid with maxCount 3 and 2 items has 3 cells, the last being
        // the add cell.
        return items.size() + (hasAddCell() ? 1 : 0);
    }

    public Object getItem(int position) {
        // Null marks the add cell; getView and onItemClick both tell it apart this way.
        return position < items.size() ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view can be cast because this adapter only ever creates SimpleDraweeViews.
        SimpleDraweeView image = view != null ? (SimpleDraweeView) view : new SimpleDraweeView(activity);
        // Every cell fills the column width and is 160 pixels tall.
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
        image.setScaleType(SimpleDraweeView.ScaleType.CENTER_CROP);
        GridImageAdapterBean b = (GridImageAdapterBean) getItem(position);
        if (b == null) {
            image.setImageResource(addIcon);
        } else if (b.mBitmapData != null) {
            // Local bytes are decoded again on every getView call, on the calling (UI) thread.
            image.setImageBitmap(BitmapFactory.decodeByteArray(b.mBitmapData, 0, b.mBitmapData.length));
        } else {
            image.setImageURI(Uri.parse(b.mUrl));
        }
        return image;
    }

    /** The add cell opens the image chooser; its answer comes back through the screen's processGalleryPhotos. */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chooser gets the number of free slots, for example maxCount 9 with 4 items gives
        // max_count 5.
        if (getItem(position) == null) {
            activity.startActivityForResult(new Intent(activity, MainActivity.class)
                    .putExtra("max_count", maxCount - items.size()), REQUEST_PICK);
        }
    }
}
