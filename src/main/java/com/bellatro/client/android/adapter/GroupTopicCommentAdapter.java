/*
 * Fills each comment row from the beans held by AbstractBaseAdapter, reusing a recycled row view
 * but rebuilding its reply lines from scratch on every bind. The same replyClickListener serves
 * the comment text and every reply line, so it can tell them apart only by the tags set here.
 * Avatars load through ImageLoader2 from a URL built from the uid and avatar field.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.util.ImageLoader2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * Comments of a group topic with their replies. A comment row and each reply line carry the
 * comment (tag_bean) and the reply or null (tag_data) for replyClickListener; avatars carry the uid.
 */
public class GroupTopicCommentAdapter extends AbstractBaseAdapter {

    public View.OnClickListener userClickListener, replyClickListener;
    public boolean isMember, isManager;
    public int groupId, topicId;

    public GroupTopicCommentAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public GroupTopicCommentAdapterBean getBean(int position) {
        return (GroupTopicCommentAdapterBean) getAdapterBean(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content and tags, so every view below is reset on each bind
        // rather than only when first inflated.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_group_topic_comment, parent, false);
        GroupTopicCommentAdapterBean b = getBean(position);
        SimpleDraweeView icon = (SimpleDraweeView) v.findViewById(R.id.user_icon);
        ImageLoader2.displayImage(icon, AvatarUrls.getAvatarUrl(b.uid, b.avatar));
        icon.setTag(R.id.tag_user_uid, Long.valueOf(b.uid));
        icon.setOnClickListener(userClickListener);
        ((TextView) v.findViewById(R.id.text_name)).setText(b.uName);
        ((TextView) v.findViewById(R.id.text_time)).setText(b.showCreateTimeText);
        TextView comment = (TextView) v.findViewById(R.id.text_comment);
        comment.setText(b.content);
        comment.setTag(R.id.tag_bean, b);
        // Null here marks a tap on the comment itself rather than on a reply, and also clears any
        // value left by an earlier bind.
        comment.setTag(R.id.tag_data, null);
        comment.setOnClickListener(replyClickListener);
        ViewGroup replies = (ViewGroup) v.findViewById(R.id.replies_layout);
        // Old reply lines are removed first so a recycled row does not show the previous comment's
        // replies in addition to this one's.
        replies.removeAllViews();
        for (GroupTopicCommentAdapterBean.CommentReply r : b.replies) {
            TextView line = new TextView(context);
            // Each reply line is the replier's name, a full-width colon, then the reply text.
            line.setText(r.uName + "：" + r.content);
            line.setTag(R.id.tag_bean, b);
            line.setTag(R.id.tag_data, r);
            line.setOnClickListener(replyClickListener);
            replies.addView(line);
        }
        return v;
    }
}
