package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.bellatro.client.android.adapterbean.CommentAdapterBean;

/** Rows of comments (CommentAdapterBean); the host sets the name and comment click listeners. */
public abstract class BaseTrendAdapter extends AbstractBaseAdapter {

    public View.OnClickListener onUserNameClickListener, onCommentClickListener;

    public BaseTrendAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public CommentAdapterBean getCommentBean(int position) {
        return (CommentAdapterBean) getAdapterBean(position);
    }
}
