/*
 * Shows a list of image URLs in a ViewPager that it creates itself and that fills the whole frame.
 * The pager's adapter reads the shared urls list, so each setImageUrls call refills that list and
 * installs a fresh adapter. When ads are set, a tap opens the matching ad through the activity's
 * helper; otherwise the tap goes to the image click listener. Automatic paging starts only after
 * startScroll posts a repeating runnable on the main thread, and detaching from the window removes
 * it. Ad taps also need init, because the activity is set only there.
 */
package com.bellatro.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.util.ImageLoader2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pictures (or market ads, which open when tapped) in a pager that turns by itself every 4 s. A picture
 * page carries {"url": url} in R.id.tag_bean and a tap hands it to the image click listener.
 */
public class ImageGalleryViewPagerLayout extends FrameLayout {

    private final ViewPager pager;
    /**
     * Bound to the main looper so the turn runnable changes the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter reads this list live for its count and page URLs, so show must refill it before
     * it sets the adapter.
     */
    private final List<String> urls = new ArrayList<String>();
    /**
     * Non-null only after setImageUrls(MarketAdBeans). Its indexes match urls because that list is
     * built from the ads in the same order.
     */
    private MarketAdBeans ads;
    private Activity activity;
    private int placeholder;
    private OnClickListener imageClickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to turn to, but the runnable still
            // reschedules itself.
            if (urls.size() > 1) {
                // Wraps to the first page: with 3 pages, from item 2 it goes to (2 + 1) % 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
            }
            // Reposts itself every 4000 ms, so paging goes on until removeCallbacks is called.
            handler.postDelayed(this, 4000);
        }
    };

    public ImageGalleryViewPagerLayout(Context context) {
        this(context, null);
    }

    public ImageGalleryViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageGalleryViewPagerLayout init(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The height follows the width in the pictures' proportion. */
    public ImageGalleryViewPagerLayout init(Activity activity, int picWidth, int picHeight) {
        init(activity);
        // Skipping a non-positive size avoids dividing by zero.
        if (picWidth > 0 && picHeight > 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                // Before the view has layout params (not yet added to a parent), new ones are made
                // with full width.
                lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            }
            // Uses the screen width, not the view's. Multiplying first keeps integer precision:
            // width 1080 with a 640x320 picture gives 1080 * 320 / 640 = 540.
            lp.height = width * picHeight / picWidth;
            setLayoutParams(lp);
        }
        return this;
    }

    public void setOnImageClickListener(OnClickListener listener) {
        imageClickListener = listener;
    }

    public void setPlaceholderImage(int resId) {
        placeholder = resId;
    }

    public void setImageUrls(List<String> urls) {
        // Clearing ads sends taps to the image click listener instead of opening ads from an
        // earlier list.
        this.ads = null;
        show(urls);
    }

    public void setImageUrls(MarketAdBeans ads) {
        List<String> list = new ArrayList<String>();
        for (MarketAdBeans.MarketAdBean ad : ads) {
            list.add(ad.imgHref);
        }
        show(list);
        this.ads = ads;
    }

    private void show(List<String> list) {
        urls.clear();
        urls.addAll(list);
        // A new adapter makes the pager rebuild every page from the refilled urls.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the image view that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                SimpleDraweeView image = new SimpleDraweeView(getContext());
                // 0 means no placeholder was set.
                if (placeholder != 0) {
                    image.getHierarchy().setPlaceholderImage(placeholder);
                }
                ImageLoader2.displayImage(image, urls.get(position));
                image.setTag(R.id.tag_bean, new JSONObject(Collections.singletonMap("url", urls.get(position))));
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ads take precedence over the listener, but only when the activity is an
                        // AbstractBaseActivity. The position captured at creation indexes both ads
                        // and urls.
                        if (ads != null && activity instanceof AbstractBaseActivity) {
                            ((AbstractBaseActivity) activity).getActivityHelper().openMarketAd(ads.get(position));
                        } else if (imageClickListener != null) {
                            imageClickListener.onClick(v);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added for this page.
                container.removeView((View) object);
            }
        });
    }

    public void startScroll() {
        // Removing first means repeated calls never stack several runnables, which would turn
        // pages faster than every 4 s.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating post so it does not keep firing for a view that is off screen.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
