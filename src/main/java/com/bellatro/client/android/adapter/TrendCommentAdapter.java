/*
 * Lists a trend's comments, with each comment's replies nested below it. getView inflates the row
 * and caches its views in a holder, and bind fills in the comment and rebuilds the reply rows from
 * the same layout on every call. Name taps and comment taps go to the adapter's
 * onUserNameClickListener and onCommentClickListener. These read the bean, and for reply rows the
 * reply, from view tags.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;

public class TrendCommentAdapter extends BaseTrendAdapter {

    public TrendCommentAdapter(Context context, ListView listView) {
        super(context, listView);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TrendCommentViewHolder holder;
		if (convertView == null) {
			holder = new TrendCommentViewHolder();

			convertView = inflater.inflate(R.layout.item_trend_comment_adapter_view, parent, false);

			holder.globalLayout = convertView.findViewById(R.id.global_layout);
			holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
			holder.reasonView = (TextView) convertView.findViewById(R.id.text_reason);
			holder.commentView = (TextView) convertView.findViewById(R.id.text_comment);
			holder.timeView = (TextView) convertView.findViewById(R.id.text_time);
			holder.commentButton = (Button) convertView.findViewById(R.id.button_comment);
			holder.repliesLayout = (ViewGroup) convertView.findViewById(R.id.replies_layout);

			convertView.setTag(holder);
		} else {
			holder = (TrendCommentViewHolder) convertView.getTag();
		}

		holder.bind(position);

		return convertView;
	}

	private class TrendCommentViewHolder {
	    View globalLayout;
		TextView nameView;
		TextView reasonView;
		TextView commentView;
		TextView timeView;
		Button commentButton;
		ViewGroup repliesLayout;

		private View createReplyView(CommentAdapterBean bean, CommentAdapterBean.ReplyBean reply) {
			// Each reply inflates a fresh comment row with no parent, so reply rows are never
			// recycled and are rebuilt on each bind.
			View convertView = inflater.inflate(R.layout.item_trend_comment_adapter_view, null);

			View globalLayout = convertView.findViewById(R.id.global_layout);
			TextView nameView = (TextView) convertView.findViewById(R.id.text_name);
			TextView reasonView = (TextView) convertView.findViewById(R.id.text_reason);
			TextView commentView = (TextView) convertView.findViewById(R.id.text_comment);
			TextView timeView = (TextView) convertView.findViewById(R.id.text_time);
			Button commentButton = (Button) convertView.findViewById(R.id.button_comment);

			nameView.setText(reply.mUName);
			reasonView.setText("回复：");

			commentView.setText(reply.mComment);
			timeView.setText(reply.mDiffShowTime);

			// 设置用户姓名的点击回调处理
			if (onUserNameClickListener != null) {
				// The uid tag tells the shared name listener which user was tapped.
				nameView.setTag(R.id.tag_user_uid, Long.valueOf(reply.mUid));
				nameView.setOnClickListener(onUserNameClickListener);
			}

			// Listeners are wired only when the button is visible in the inflated layout and a
			// listener exists; tag_reply lets the listener tell a reply row from a top-level row,
			// which carries only tag_bean.
			if (commentButton.getVisibility() == View.VISIBLE) {
				if (onCommentClickListener != null) {
					commentButton.setTag(R.id.tag_bean, bean);
					commentButton.setTag(R.id.tag_reply, reply);
					commentButton.setOnClickListener(onCommentClickListener);

					globalLayout.setTag(R.id.tag_bean, bean);
					globalLayout.setTag(R.id.tag_reply, reply);
					globalLayout.setOnClickListener(onCommentClickListener);
				}
			}

			// Triples the left padding to indent the reply, so 10 becomes 30, and sets the right
			// padding to the original left value.
			globalLayout.setPadding(3 * globalLayout.getPaddingLeft(), globalLayout.getPaddingTop(),
			    globalLayout.getPaddingLeft(), globalLayout.getPaddingBottom());

			return convertView;
		}

		private void bind(int position) {
			// getCommentBean supplies the bean for this position.
			CommentAdapterBean bean = getCommentBean(position);

			nameView.setText(bean.mUName);
			reasonView.setText("：");

			commentView.setText(bean.mComment);
			timeView.setText(bean.mDiffShowTime);

			// 设置用户姓名的点击回调处理
			if (onUserNameClickListener != null) {
				nameView.setTag(R.id.tag_user_uid, Long.valueOf(bean.mUid));
				nameView.setOnClickListener(onUserNameClickListener);
			}

			// Same wiring as for reply rows, but without tag_reply, so a tap here targets the
			// comment itself.
			if (commentButton.getVisibility() == View.VISIBLE) {
				if (onCommentClickListener != null) {
					commentButton.setTag(R.id.tag_bean, bean);
					commentButton.setOnClickListener(onCommentClickListener);

					globalLayout.setTag(R.id.tag_bean, bean);
					globalLayout.setOnClickListener(onCommentClickListener);
				}
			}

			// Old reply rows are cleared first because the holder may be recycled from another
			// comment; a null or empty reply list hides the container.
			repliesLayout.removeAllViews();
			if (bean.mReplies == null || bean.mReplies.isEmpty()) {
				repliesLayout.setVisibility(View.GONE);
			} else {
				repliesLayout.setVisibility(View.VISIBLE);
				for (CommentAdapterBean.ReplyBean reply : bean.mReplies) {
					repliesLayout.addView(createReplyView(bean, reply));
				}
			}
		}
	}

}
