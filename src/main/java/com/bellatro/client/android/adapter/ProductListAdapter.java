/*
 * Binds product beans from AbstractBaseAdapter into rows of item_product_list through the static
 * bind, which other views can share. Search mode adds the unit after the price and takes effect on
 * rows bound after it is set. The several clear and add methods are aliases of clearItems and
 * addItems, so every change goes through the base adapter's list.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.List;

/** Product rows (picture, name, price); a row carries its product id and owner in R.id.tag_id and tag_user_uid. */
public class ProductListAdapter extends AbstractBaseAdapter {

    /**
     * False by default, so rows show the price alone until setSearchMode(true).
     */
    private boolean searchMode;

    public ProductListAdapter(Activity context, ListView list) {
        super(context, list);
    }

    /** Search results also show the product's unit beside its price. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void clearAll() {
        clearItems();
    }

    public void clear() {
        clearItems();
    }

    public void clearData() {
        clearItems();
    }

    public void appendAll(List<ProductAdapterBean> products) {
        addItems(products);
    }

    public void addAll(List<ProductAdapterBean> products) {
        addItems(products);
    }

    public void addData(List<ProductAdapterBean> products) {
        addItems(products);
    }

    /** Fills a product row of layout item_product_list (also used by the product grid). */
    public static void bind(View row, ProductAdapterBean p, boolean withUnit) {
        ((TextView) row.findViewById(R.id.name)).setText(p.mName);
        ((TextView) row.findViewById(R.id.price)).setText("¥" + NumberUtils.toString(p.mPrice)
                + (withUnit && p.mSupportUnit.length() > 0 ? "/" + p.mSupportUnit : ""));
        ((SimpleDraweeView) row.findViewById(R.id.image)).setImageURI(p.mPicUrl.length() > 0 ? Uri.parse(p.mPicUrl) : null);
        // The id is boxed as a Long, so a listener must read tag_id back as Long, not Integer.
        row.setTag(R.id.tag_id, (long) p.mId);
        row.setTag(R.id.tag_user_uid, p.mUid);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_product_list, parent, false);
        // bind resets name, price, picture and both tags, so nothing of a recycled row's previous
        // product survives.
        bind(row, (ProductAdapterBean) getAdapterBean(position), searchMode);
        return row;
    }
}
