/*
 * Groups the click callback that RecyclerAdapter calls with the tapped view, its position and its
 * bean.
 */
package com.quadavik.view.recyclerview;

import android.view.View;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/** Listeners of RecyclerAdapter items. */
public class RecyclerItemListeners {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AbstractBaseAdapter.AdapterBean adapterBean);
    }
}
