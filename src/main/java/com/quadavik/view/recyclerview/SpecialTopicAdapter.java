/*
 * Shows each topic as a TextView built in code, titled with the topic and tagged with its link.
 * When remaining is above zero, one extra row with a fixed label follows, tagged with the
 * special's own link. The adapter is the click listener of every row and opens WebContentActivity
 * with the tag as extra_url.
 */
package com.quadavik.view.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.quadavik.WebContentActivity;

import java.util.ArrayList;

/** The topics of a special in a strip (then "more" while the special has more); a tap opens the page. */
public class SpecialTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    final ArrayList<SpecialBean.TopicItem> topics;
    final Context context;
    final String linkUrl;
    final int remaining;

    public SpecialTopicAdapter(ArrayList<SpecialBean.TopicItem> topics, Context context, String linkUrl, int specialId, int remaining) {
        this.topics = topics;
        this.context = context;
        this.linkUrl = linkUrl;
        this.remaining = remaining;
    }

    @Override
    public int getItemCount() {
        // Example: 4 topics with remaining 7 give 5 rows; with remaining 0 they give 4.
        return topics.size() + (remaining > 0 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView t = (TextView) holder.itemView;
        // Only one extra row exists, so this is true just for the last position, and only when
        // remaining is above zero.
        boolean more = position >= topics.size();
        t.setText(more ? "更多" : topics.get(position).title);
        t.setTag(more ? linkUrl : topics.get(position).linkUrl);
        t.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(context, WebContentActivity.class).putExtra("extra_url", (String) v.getTag()));
    }
}
