/*
 * Chooses a row per bean by its viewType: 2 builds an image gallery banner, 3 an ad image that
 * opens the ad through the helper, 1 and 4 fixed text entries wired to the meeting and
 * quoted-price listeners, and any other value a news line. Every row is built anew in getView and
 * convertView is never reused, which lets the row classes differ without declaring view types.
 * insertAdapterBean writes straight into the base adapter's list to place ads between news items.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.view.recyclerview.RecyclerAdapter;
import com.quadavik.R;

import java.util.List;

/**
 * Industry news rows: news (title and time; the row carries its link for the news click), the
 * meeting and quoted-price entries (their listeners), the ad banner and inserted ads (open the ad).
 */
public class IndustryNewsListAdapter extends AbstractBaseAdapter {

    /**
     * Both stay null until set; rows built before that keep a null listener and ignore taps.
     */
    private View.OnClickListener meetingClickListener, quotedPriceClickListener;

    public IndustryNewsListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public void setOnMeetingClickListener(View.OnClickListener l) {
        meetingClickListener = l;
    }

    public void setOnQuotedPriceClickListener(View.OnClickListener l) {
        quotedPriceClickListener = l;
    }

    @Override
    public IndustryNewsAdapterBean getAdapterBean(int position) {
        // Narrows the base type, so every item in the list must be an industry news bean or this
        // cast fails.
        return (IndustryNewsAdapterBean) super.getAdapterBean(position);
    }

    /**
     * Inserts without notifying; the new row appears only after notifyDataSetChanged.
     */
    @SuppressWarnings("unchecked")
    public void insertAdapterBean(int position, IndustryNewsAdapterBean bean) {
        ((List<AdapterBean>) getDataItems()).add(position, bean);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IndustryNewsAdapterBean b = getAdapterBean(position);
        if (b.viewType == 2) {
            // The gallery's init needs an Activity, so this cast throws when the adapter was built
            // with another kind of Context.
            ImageGalleryViewPagerLayout banner = new ImageGalleryViewPagerLayout(context).init((Activity) context);
            banner.setImageUrls(b.mBannerMarketAdBeans);
            return banner;
        }
        if (b.viewType == 3) {
            SimpleDraweeView ad = new SimpleDraweeView(context);
            RecyclerAdapter.showAd(ad, b.mInsertMarketAdBean.imgHref);
            // The listener captures the final bean, so a tap opens the ad this particular row was
            // built for.
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getHelper().openMarketAd(b.mInsertMarketAdBean);
                }
            });
            return ad;
        }
        TextView v = new TextView(context);
        v.setPadding(20, 20, 20, 20);
        // Every text row carries the bean's link, the meeting and quoted-price entries included,
        // for whichever handler takes the tap.
        v.setTag(R.id.tag_link, b.mUrl);
        if (b.viewType == 1) {
            v.setText(R.string.text_recent_meetings);
            v.setOnClickListener(meetingClickListener);
        } else if (b.viewType == 4) {
            v.setText(R.string.text_industry_today_quoted_price);
            v.setOnClickListener(quotedPriceClickListener);
        } else {
            // A news line is the title, two spaces, then the time.
            v.setText(b.mTitle + "  " + b.mTime);
        }
        return v;
    }
}
