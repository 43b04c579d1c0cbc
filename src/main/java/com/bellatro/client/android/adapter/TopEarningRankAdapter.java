/*
 * Shows an earnings ranking list. Each row is inflated once, its views are injected into a holder
 * by annotation, and the holder is stored as the row's tag for reuse. bind reads the ranking bean
 * for the position, shows a medal icon for ranks 1 to 3 or the plain number otherwise, loads the
 * avatar, and wires the avatar to the helper's user click listener.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.adapterbean.TopEarningRankAdapterBean;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.util.ImageLoader2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TopEarningRankAdapter extends AbstractBaseAdapter {

    public TopEarningRankAdapter(Context c, ViewGroup adapterView) {
        super(c, adapterView);
    }

    /**
     * Casts the stored bean; this throws if the bean at that position is not a
     * TopEarningRankAdapterBean.
     */
    public TopEarningRankAdapterBean getRankBean(int position) {
        return (TopEarningRankAdapterBean) super.getAdapterBean(position);
    }

    /**
     * getAdapterBean and getItem both go through the same cast.
     */
    @Override
    public AdapterBean getAdapterBean(int position) {
        return getRankBean(position);
    }

    @Override
    public Object getItem(int position) {
        return getRankBean(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopEarningViewHolder holder = null;

        if (convertView == null) {
            holder = new TopEarningViewHolder();
            convertView = inflater.inflate(R.layout.item_top_earning_rank_list, parent, false);
            // Fills the holder's @ViewInject fields from the views of the new row.
            ViewUtils.inject(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (TopEarningViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }

    private class TopEarningViewHolder {
        @ViewInject(R.id.icon_number)
        ImageView rankIcon;
        @ViewInject(R.id.text_number)
        TextView rankNumber;
        @ViewInject(R.id.user_icon)
        SimpleDraweeView userAvatar;
        @ViewInject(R.id.text_name)
        TextView userName;
        @ViewInject(R.id.text_subject)
        TextView userSubject;
        @ViewInject(R.id.text_price)
        TextView userRevenue;

        final void bind(int position) {
            TopEarningRankAdapterBean bean = getRankBean(position);

            // Both views are reset on every bind because rows are recycled; a row that showed rank
            // 12 must not keep its number when reused for rank 2.
            rankIcon.setVisibility(View.VISIBLE);
            rankNumber.setVisibility(View.GONE);
            rankNumber.setText("");

            if (bean.mRank == 1) {
                rankIcon.setImageResource(R.drawable.icon_1st_2x);
            } else if (bean.mRank == 2) {
                rankIcon.setImageResource(R.drawable.icon_2nd_2x);
            } else if (bean.mRank == 3) {
                rankIcon.setImageResource(R.drawable.icon_3rd_2x);
            } else {
                // Ranks outside 1 to 3, for example 4, hide the icon as INVISIBLE so it still
                // takes up its space, and show the text "4".
                rankIcon.setVisibility(View.INVISIBLE);
                rankNumber.setVisibility(View.VISIBLE);
                rankNumber.setText(String.valueOf(bean.mRank));
            }

            ImageLoader2.loadImage(userAvatar, AvatarUrls.getAvatarUrl(bean.mUserUid, bean.mUserAvatar));
            // The uid tag tells the shared user click listener which user was tapped.
            userAvatar.setTag(R.id.tag_user_uid, Long.valueOf(bean.mUserUid));
            userAvatar.setOnClickListener(getHelper().userClickListener);

            userName.setText(bean.mUserName);
            userSubject.setText(bean.mUserSubject);
            userRevenue.setText(bean.mShowUserRevenue);
        }
    }
}
