package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ActivityHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a list of adapter beans, bound to the screen (an AbstractBaseActivity) it is
 * shown in. The same context, inflater and list view are reachable under each name the subclasses
 * use.
 */
public abstract class AbstractBaseAdapter extends BaseAdapter {

    /** A row of an AbstractBaseAdapter. */
    public interface AdapterBean {
    }

    protected final Context mContext;
    public final Context context;
    protected final LayoutInflater mInflater;
    protected final LayoutInflater layoutInflater;
    public final LayoutInflater inflater;
    /** Main-thread handler. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The list (or other view group) showing this adapter; may be null. */
    public final ViewGroup adapterView;

    private final List<AdapterBean> items = new ArrayList<AdapterBean>();

    public AbstractBaseAdapter(Context context, ViewGroup adapterView) {
        this.mContext = this.context = context;
        this.mInflater = this.layoutInflater = this.inflater = LayoutInflater.from(context);
        this.adapterView = adapterView;
    }

    public void addItems(Collection<? extends AdapterBean> beans) {
        if (beans != null) {
            items.addAll(beans);
        }
    }

    public void clearItems() {
        items.clear();
    }

    public Collection<? extends AdapterBean> getDataItems() {
        return items;
    }

    public Collection<? extends AdapterBean> getDataList() {
        return getDataItems();
    }

    public AdapterBean getAdapterBean(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdapterBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Releases the rows when the screen goes away. */
    public void destroy() {
        items.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    public ActivityHelper getActivityHelper() {
        return ((AbstractBaseActivity) mContext).getActivityHelper();
    }

    public ActivityHelper getHelper() {
        return getActivityHelper();
    }

    public Resources getResources() {
        return mContext.getResources();
    }
}
