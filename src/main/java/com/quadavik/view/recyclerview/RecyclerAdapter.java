/*
 * Keeps its own list of beans, filled from the constructor's collection and changed by the add and
 * clear methods, and gives each bean one of three view types by its class. Product beans get the
 * item_product_list layout, filled by ProductListAdapter.bind; ad and special beans get a
 * full-width SimpleDraweeView; and every other bean gets a plain TextView. The methods that change
 * the list do not notify, so callers pair each change with a notify call. A tap on any item
 * reports its view, its bound position and its bean to the single listener, if one is set.
 */
package com.quadavik.view.recyclerview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items of a product grid: products (picture, name, price), inline ad and special pictures, and
 * other beans (shown by their text). Callers notify the list after changing the items.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must stay above -1000, because RecyclerViewWithHeaderAndFooter reads any type of -1000
     * or below as one of its header or footer rows.
     */
    private static final int PRODUCT = 0, AD = 1, OTHER = 2;
    private final Context context;
    /**
     * The adapter owns this list: the constructor copies the given beans into it, so later changes
     * to the caller's collection do not show here.
     */
    private final List<AbstractBaseAdapter.AdapterBean> items = new ArrayList<AbstractBaseAdapter.AdapterBean>();
    private RecyclerItemListeners.OnItemClickListener listener;

    public RecyclerAdapter(Context context, Collection<? extends AbstractBaseAdapter.AdapterBean> items) {
        this.context = context;
        // A null collection leaves the list empty rather than failing.
        if (items != null) this.items.addAll(items);
    }

    /**
     * This is the live list, not a copy; changes made through it also need a notify call.
     */
    public List<AbstractBaseAdapter.AdapterBean> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void addAll(Collection<? extends AbstractBaseAdapter.AdapterBean> beans) {
        // ArrayList.addAll throws on a null collection, unlike the constructor.
        items.addAll(beans);
    }

    public void add(AbstractBaseAdapter.AdapterBean bean) {
        items.add(bean);
    }

    public void add(int index, AbstractBaseAdapter.AdapterBean bean) {
        items.add(index, bean);
    }

    public void setOnItemClickListener(RecyclerItemListeners.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object b = items.get(position);
        // Market ads and specials share the AD type because onBindViewHolder shows both as a
        // single picture; for example, a SpecialBean at position 3 gives 1.
        return b instanceof ProductAdapterBean ? PRODUCT : b instanceof MarketAdBeans.MarketAdBean || b instanceof SpecialBean ? AD : OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = viewType == PRODUCT ? LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false)
                : viewType == AD ? newAdView() : new TextView(context);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    /** Shows an ad picture at its own aspect ratio once it is loaded. */
    public static void showAd(final SimpleDraweeView view, String url) {
        // A null url becomes an empty Uri so the builder never gets null, and passing the old
        // controller lets Fresco reuse it when the view is bound again.
        view.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url == null ? "" : url)).setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                        // Example: a 600 by 200 image gives a ratio of 3.0, so a view 900 pixels
                        // wide becomes 300 high; a zero height is skipped so the ratio never
                        // becomes infinite.
                        if (info != null && info.getHeight() > 0) view.setAspectRatio((float) info.getWidth() / info.getHeight());
                    }
                }).build());
    }

    private View newAdView() {
        SimpleDraweeView v = new SimpleDraweeView(context);
        // A MATCH_PARENT width with a WRAP_CONTENT height lets the aspect ratio set in showAd
        // decide the height from the width.
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AbstractBaseAdapter.AdapterBean bean = items.get(position);
        if (bean instanceof ProductAdapterBean) {
            ProductListAdapter.bind(holder.itemView, (ProductAdapterBean) bean, false);
        } else if (bean instanceof MarketAdBeans.MarketAdBean || bean instanceof SpecialBean) {
            // The picture field depends on the bean's class: mSpecialTwoImageUrl for specials and
            // imgHref for market ads.
            String url = bean instanceof SpecialBean ? ((SpecialBean) bean).mSpecialTwoImageUrl : ((MarketAdBeans.MarketAdBean) bean).imgHref;
            showAd((SimpleDraweeView) holder.itemView, url);
        } else {
            ((TextView) holder.itemView).setText(bean.toString());
        }
        // A new listener is set on each bind, so the position and bean it reports come from the
        // latest bind of this view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setting one after binding still
                // takes effect.
                if (listener != null) listener.onItemClick(v, position, bean);
            }
        });
    }
}
