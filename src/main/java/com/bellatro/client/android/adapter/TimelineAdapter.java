/*
 * Renders timeline rows from TimelineAdapterBean items into the item_timeline layout, caching the
 * child views in an AdapterViewHolder kept as the row's tag. getView fills the avatar, info,
 * content and time on every bind and rebuilds one TextView per comment. The info text, the comment
 * button and each comment line share one CommentClickListener and carry their bean in view tags.
 * The static imageGetter maps two image names to drawables through the application context that
 * the constructor stores, so it resolves images only after an adapter has been created. Helper is
 * built lazily from the adapter context, which must be an AbstractBaseActivity.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.VisitingCardBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ActivityHelper;
import com.bellatro.client.android.dialog.ListItemsDialog;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.service.AppService;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.util.ImageLoader2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;
import com.quadavik.VisitingCardListActivity;

/**
 * Timeline rows (TimelineAdapterBean): poster avatar, the item's text, its content and time, a
 * comment button and the comments. Comment taps go to one CommentClickListener; a visiting-card
 * row opens the card exchanges.
 */
public class TimelineAdapter extends AbstractBaseAdapter {

    /** View types are the beans' mViewType, all below this count. */
    public static final int VIEW_TYPE_COUNT = 45;
    /**
     * Static so the static imageGetter can reach resources. Each constructor sets it to the
     * application context rather than the screen, and it stays null until the first adapter is
     * built.
     */
    private static Context appContext;

    /** Resolves the inline images of the beans' HTML ("ic_list_vip.png", "ic_birthday.png"). */
    public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Picks the drawable id. It is 0 when no adapter has set appContext yet, or when the
            // name is neither of the two known files; for example, "ic_vip.png" gives 0.
            int id = appContext == null ? 0 : "ic_birthday.png".equals(source) ? R.drawable.ic_birthday
                    : "ic_list_vip.png".equals(source) ? R.drawable.ic_list_vip : 0;
            // Id 0 yields a transparent ColorDrawable, whose intrinsic size is -1. The clamping
            // below then sets 0x0 bounds, so an unknown image takes no space in the text.
            Drawable d = id == 0 ? new ColorDrawable(0) : appContext.getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 0, d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 0);
            return d;
        }
    };

    /** The screen the last comment tap came from. */
    public Activity currentActivity;
    /** Run after a comment is added or rolled back. */
    public Runnable onCommentChangedCallback;
    /**
     * One listener serves every row and is constructed with this adapter. Rows pass it the tapped
     * bean, and for comment lines also the comment, through view tags.
     */
    final CommentClickListener commentClickListener = new CommentClickListener(this);
    private Helper helper;

    public TimelineAdapter(Context context, ListView listView) {
        super(context, listView);
        appContext = context.getApplicationContext();
    }

    /** The screen's helper plus the timeline's action popup. */
    public static class Helper extends ActivityHelper {
        public Helper(AbstractBaseActivity activity) {
            super(activity);
        }

        /** Actions of a row: "comment" replays the tap as a comment tap. */
        public void showActionPopup(final View view, TimelineAdapterBean bean, boolean praised) {
            // The popup lists one item. Choosing it sets tag_show to false, fires the view's own
            // click, then sets tag_show back to true. Because performClick runs the click handler
            // synchronously, that handler sees false only during this replayed tap.
            new ListItemsDialog((Activity) view.getContext()).setItems(new String[] {view.getContext().getString(R.string.text_comment)},
                    (d, which) -> {
                        view.setTag(R.id.tag_show, false);
                        view.performClick();
                        view.setTag(R.id.tag_show, true);
                    }).show();
        }
    }

    @Override
    public Helper getHelper() {
        // Created on first use from the adapter context, which must be an AbstractBaseActivity or
        // the cast throws; later calls return the same helper.
        if (helper == null) helper = new Helper((AbstractBaseActivity) context);
        return helper;
    }

    public User getUser() {
        return ServiceManager.getInstance(context).getCurrentUser();
    }

    public AppService getRequestService() {
        return ServiceManager.getInstance(context);
    }

    public TimelineAdapterBean getTimelineBean(int position) {
        return (TimelineAdapterBean) getAdapterBean(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean supplies its own view type. ListView requires it to lie in
        // 0..VIEW_TYPE_COUNT-1, or recycling fails.
        return getTimelineBean(position).mViewType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public static class AdapterViewHolder {
        public SimpleDraweeView avatar;
        public TextView info, content, time;
        public View commentButton;
        public ViewGroup comments;
    }

    public void initViewHolder(int position, View convertView, AdapterViewHolder holder) {
        holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
        holder.info = (TextView) convertView.findViewById(R.id.text_info);
        holder.content = (TextView) convertView.findViewById(R.id.text_content);
        holder.time = (TextView) convertView.findViewById(R.id.text_time);
        holder.commentButton = convertView.findViewById(R.id.button_comment);
        holder.comments = (ViewGroup) convertView.findViewById(R.id.comments_layout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_timeline, parent, false);
            AdapterViewHolder h = new AdapterViewHolder();
            initViewHolder(position, convertView, h);
            convertView.setTag(h);
        }
        AdapterViewHolder h = (AdapterViewHolder) convertView.getTag();
        final TimelineAdapterBean bean = getTimelineBean(position);
        TimelineAdapterBean.TimelineData data = bean.getTimelineData();
        ImageLoader2.loadImage(h.avatar, AvatarUrls.getAvatarUrl(data.uid, data.avatar));
        // The uid is stored on the avatar for the helper's shared userClickListener.
        h.avatar.setTag(R.id.tag_user_uid, Long.valueOf(data.uid));
        h.avatar.setOnClickListener(getHelper().userClickListener);
        h.info.setText(bean.mTextInfo);
        h.info.setTag(R.id.tag_bean, bean);
        h.info.setOnClickListener(commentClickListener);
        h.content.setText(data.content);
        // Empty or null content hides the view so that no blank line is left.
        h.content.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
        h.time.setText(data.time);
        h.commentButton.setTag(R.id.tag_bean, bean);
        h.commentButton.setOnClickListener(commentClickListener);
        // A recycled row still holds the previous bean's comment lines, so they are cleared before
        // one TextView per comment is added.
        h.comments.removeAllViews();
        for (CommentObject c : data.comments) {
            TextView line = new TextView(context);
            // The text is the user name, then the reply word and the target name only when toUid
            // is positive, then a full-width colon and the content. For example, A replying to B
            // with "ok" gives A + reply word + "B：ok".
            line.setText(c.userName + (c.toUid > 0 ? context.getString(R.string.text_reply) + c.toUserName : "") + "：" + c.content);
            // A comment line carries both the bean and its CommentObject, while the info text and
            // the comment button carry only the bean.
            line.setTag(R.id.tag_bean, bean);
            line.setTag(R.id.tag_data, c);
            line.setOnClickListener(commentClickListener);
            h.comments.addView(line);
        }
        // The row click is reset on every bind, and set to null for non-card rows, so a recycled
        // row cannot keep a previous card's action.
        convertView.setOnClickListener(!(bean.mEventBean instanceof VisitingCardBean) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitingCardBean card = (VisitingCardBean) bean.mEventBean;
                // The card list screen receives the JSON text of idArray as the event ids and the
                // size of uidList as the count.
                context.startActivity(new Intent(context, VisitingCardListActivity.class)
                        .putExtra("extra_eventIDList", card.idArray.toString()).putExtra("extra_eventNUMList", card.uidList.size()));
            }
        });
        return convertView;
    }
}
