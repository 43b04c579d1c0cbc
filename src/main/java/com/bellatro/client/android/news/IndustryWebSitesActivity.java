/*
 * Shows one industry: a top-article gallery that scrolls by itself, above a grid of the industry's
 * websites. onCreate reads the industry id from the intent and binds both adapters. It then calls
 * launchTopAticles for the gallery and init, which fetches the industry JSON from the news service
 * for the title and the site grid. A background thread moves the gallery every few seconds. It
 * pauses while a finger is down, stops after onPause clears mTopAticleGalleryAutoScroll, and
 * restarts in onResume. Tapping the title opens an industry picker, and its result reloads both
 * parts for the new id. Grid and gallery taps open news screens with the industry id and the site
 * or article ids.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapter.WebSiteGridAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.adapterbean.WebSiteGridAdapterBean;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  具体某个行业下的网址列表界面
 */
public class IndustryWebSitesActivity extends AbstractBaseActivity {

    /**
     * onCreate reads this key, and onActivityResult reads the same literal key. In both places an
     * id below 1 closes the screen.
     */
    public static final String EXTRA_INT_INDUSTRYID = "extra_industryId";//资讯行业ID extra_industryId

    private GridView grid;//专门展示行业下各个行业网址的GridView
    private GuideGallery gallery;//上方"头条"活广告Gallery
    private int industryId;//行业ID
    private JSONObject industryJson;//行业名称、行业下网址的集合的json
    public static final int REQUEST_CODE_FILTER_INDUSTRY = 801;// 选择行业唯一标识

    private TopAticleGalleryAdapter aticleAdapter;

    private WebSiteGridAdapter siteLogoAdapter;
    /**
     * The gallery touch listener sets this on ACTION_DOWN and clears it on ACTION_UP. While it is
     * true, the scroll thread keeps restarting its countdown.
     */
    private boolean mTopAticleGalleryOnTouch = false;
    /**
     * Gate for the scroll thread's outer loop. onPause clears it, and onCreate and onResume set it
     * again.
     */
    private boolean mTopAticleGalleryAutoScroll = true;

    /**
     * Finishes any live NewsActivity instance, opens the industry picker for a result that
     * onActivityResult handles, and logs the tap as an analytics event.
     */
    private final View.OnClickListener mLableTitleFilterIndustryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NewsActivity.instance != null) {
                NewsActivity.instance.finish();
            }
            final Intent intent = new Intent(getMainActivity(), NewsIndustryListActivity.class);
            startActivityForResult(intent, REQUEST_CODE_FILTER_INDUSTRY);
            EventTracker.trackEvent(IndustryWebSitesActivity.this, "NewsIndustryFliter", "商业资讯行业筛选点击数");
        }
    };

    /**
     * Finishes with the in_from_left/out_to_right transition. LinkedIn-style subclasses aside,
     * init wires it to the left nav control.
     */
    public final View.OnClickListener mBACK_CLICK_LISTENER = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    };

    final AdapterView.OnItemClickListener gridOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final WebSiteGridAdapterBean bean = (WebSiteGridAdapterBean) ((GridView) parent).getItemAtPosition(position);
            // Only beans with positive ids act. The click is recorded with third argument 2, where
            // IndustryActivity passes 1 for industry taps, and NewsActivity opens in website mode
            // (type 1) with both the industry and site ids.
            if (bean.mId > 0) {
                // 记录用户点击某网址
                getNewsIndustryClickCountService().addCount(new IndustryClickCountBean(bean.mId, 1, 2));
                // 启动网址列表
                final Intent intent = new Intent(IndustryWebSitesActivity.this, NewsActivity.class);
                intent.putExtra(EXTRA_INT_INDUSTRYID, industryId);
                intent.putExtra("extra_siteId", bean.mId);
                intent.putExtra("extr_news_type", 1);
                startSlideActivity(intent);
            }
        }
    };

    final AdapterView.OnItemClickListener topArticlOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                long arg3) {
            final TopAticleGalleryAdapterBean bean = (TopAticleGalleryAdapterBean) parent
                    .getItemAtPosition(position);
            // WebNewsActivity gets its own key names, including extra_industyId instead of
            // EXTRA_INT_INDUSTRYID, and a plate id of 0.
            final Intent intent = new Intent(IndustryWebSitesActivity.this, WebNewsActivity.class);
            intent.putExtra("extra_industyId", industryId);
            intent.putExtra("extra_siteId", bean.mSiteId);
            intent.putExtra("extra_plateId", 0);
            intent.putExtra("extra_newsId", bean.mId);
            startSlideActivity(intent);
        }
    };
    /**
     * Closes this screen and opens NewsActivity for the same industry in article mode (type 0).
     */
    private View.OnClickListener randomNewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            startSlideActivity(new Intent(IndustryWebSitesActivity.this, NewsActivity.class)
                            .putExtra(EXTRA_INT_INDUSTRYID, industryId)
                            .putExtra("extr_news_type", 0)
            );
        }
    };

    /**
     * Read and written only inside the synchronized methods. It stops startAutoScroll from
     * starting a second thread while one is still looping.
     */
    private boolean flagStartAutoScrollThreadIsRunning = false;

    /**
     * 自动滚动线程
     */
    private synchronized void startAutoScroll() {
        if (!flagStartAutoScrollThreadIsRunning) {
            flagStartAutoScrollThreadIsRunning = true;
            // One blank MotionEvent is obtained once and reused for every onScroll call the thread
            // posts.
            final MotionEvent event = MotionEvent.obtain(0, 0, 0, 0f, 0f, 0);
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // The flag is checked only between cycles. After onPause the current cycle
                    // still finishes and posts one more scroll before the thread ends.
                    while (keepAutoScrollRunning()) {
                        // Each cycle waits 30 × 100 ms = 3 s. A touch resets the count to 0, so
                        // the gallery moves only after the finger has been up for a full 3 s. An
                        // interrupted sleep is logged and the count goes on.
                        int loops = 0;
                        while (loops++ < 30) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (mTopAticleGalleryOnTouch) {
                                loops = 0;
                                continue;
                            }
                        }
                        // Each cycle drives the gallery on the UI thread with four onScroll calls
                        // of distanceX 10, followed by an onFling with zero velocity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gallery.onScroll(event, event, 10, 0);
                                gallery.onScroll(event, event, 10, 0);
                                gallery.onScroll(event, event, 10, 0);
                                gallery.onScroll(event, event, 10, 0);
                                gallery.onFling(null, null, 0, 0);
                            }
                        });
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Runs under the same lock as startAutoScroll. On false it clears the running flag before
     * returning, so a later startAutoScroll can start a fresh thread.
     */
    private synchronized boolean keepAutoScrollRunning() {
        final boolean keep = mTopAticleGalleryAutoScroll;
        if (!keep) {
            flagStartAutoScrollThreadIsRunning = false;
        }
        return keep;
    }

    protected void init() {
        // 获取行业名字, 初始化行业列表, 获取网址列表
        industryJson = getNewsAppService().getIndustryJsonObject(industryId);

        // The service returns the industry JSON directly. A null result finishes the screen before
        // any UI is touched.
        if (industryJson == null) {
            finish();// 直接销毁界面
        } else {
            // begin insert data
            try {
                // The id is read again from the JSON, with -1 if it is absent. An exception while
                // reading id or name is swallowed, and the title keeps its old text.
                industryId = JSONUtils.getInt(industryJson, "id", -1);
                final String name = JSONUtils.getString(industryJson, "name", "");
                mLabelTitle.setText(name + "\u25BC");// "\u25BC" 下箭头符号
            } catch (Exception ex) {
            }
            mLabelTitle.setOnClickListener(mLableTitleFilterIndustryOnClickListener);
            mNavLeftGroup.setVisibility(View.VISIBLE);
            mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
            mNavLeftControl.setOnClickListener(mBACK_CLICK_LISTENER);
            mNavRightControl.setVisibility(View.GONE);
            mNavRightGroup.setVisibility(View.VISIBLE);
            mNavRightTextControl.setVisibility(View.VISIBLE);
            mNavRightTextControl.setText(R.string.sqt_list);
            mNavRightTextControl.setOnClickListener(randomNewsClickListener);
            // The grid is cleared before the conversion, so if reading or converting "websits"
            // throws, the grid stays empty instead of showing the previous industry's sites.
            siteLogoAdapter.clear();
            try {
                siteLogoAdapter.addAll(WebSiteGridAdapterBean.convert(JSONUtils.getJSONArray(industryJson, "websits", JSONUtils.EMPTY_JSONARRAY)));
            } catch (Exception ex) {
            }
            siteLogoAdapter.notifyDataSetChanged();
            grid.invalidateViews();// 刷新
        }
    }

    /**
     * Fetches top articles for the current industryId. Cached data is applied in onCache. onFinish
     * applies the data only when the response is cacheable and has changed, so a non-cacheable
     * response is not applied there.
     */
    protected void launchTopAticles() {
        getNewsAppService().doGetTopAticles(industryId, new ApiCallback<JSONObject>() {

            final ArrayList<TopAticleGalleryAdapterBean> topAticles = new ArrayList<TopAticleGalleryAdapterBean>();

            @Override
            public void onError(Exception e) {
                showServiceError(e);
            }

            @Override
            public void onCache(JSONObject data, ServiceCallback.RequestInfo reqInfo)
                    throws Exception {
                setAdapterData(data);
            }

            @Override
            public void onFinish(JSONObject data, ServiceCallback.RequestInfo reqInfo)
                    throws Exception {
                if (reqInfo.cacheable && !reqInfo.isResponseUnchanged()) {
                    setAdapterData(data);
                }
            }

            Collection<? extends TopAticleGalleryAdapterBean> parseLinks(
                    JSONObject jsonObj) throws JSONException {
                final JSONObject ret = JSONUtils.getJSONObject(jsonObj, "Result",
                        JSONUtils.EMPTY_JSONOBJECT);
                final JSONArray usersArray = JSONUtils.getJSONArray(ret, "links",
                        JSONUtils.EMPTY_JSONARRAY);
                return TopAticleGalleryAdapterBean.convert(usersArray);
            }

            void setAdapterData(final JSONObject jsonObj) throws JSONException {
                topAticles.clear();
                topAticles.addAll(parseLinks(jsonObj));

                // A single article is doubled, so [A] becomes [A, A]. An empty list stays empty.
                if (topAticles.size() == 1) {
                    topAticles.add(topAticles.get(0));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aticleAdapter.clear();

                        aticleAdapter.addAll(topAticles);

                        aticleAdapter.notifyDataSetChanged();
                        if (!aticleAdapter.isEmpty()) {
                            // The gallery starts as GONE, so only the first non-empty load fades
                            // it in and starts auto-scroll. Later loads only reset the selection.
                            if (gallery.getVisibility() == View.GONE) {// 第一次启动本界面的时候
                                gallery.setVisibility(View.VISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(IndustryWebSitesActivity.this, android.R.anim.fade_in);
                                gallery.startAnimation(anim);
                                startAutoScroll();
                            }
                            // Integer.MAX_VALUE / 2 is 1073741823, the middle of the int range.
                            gallery.setSelection((Integer.MAX_VALUE / 2));
                        }
                    }
                });
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the literal key that EXTRA_INT_INDUSTRYID holds. An id below 1 closes the screen,
        // a different valid id reloads articles and sites, and the same id changes nothing.
        if (requestCode == REQUEST_CODE_FILTER_INDUSTRY && resultCode == RESULT_OK) {
            final int newIndustryId = data.getIntExtra("extra_industryId", -1);
            if (newIndustryId < 1) {
                finish();
            } else {
                if (industryId != newIndustryId) {
                    industryId = newIndustryId;
                    launchTopAticles();
                    init();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with it in
        // place.
        super.setContentView(R.layout.sqt_industry_websites);
        super.onCreate(savedInstanceState);

        grid = (GridView) findViewById(R.id.grid);
        gallery = (GuideGallery) findViewById(R.id.gallery);

        // 获取行业ID
        industryId = getIntent().getIntExtra(EXTRA_INT_INDUSTRYID, -1);
        // Without a valid id the screen finishes before either adapter is created. onDestroy
        // null-checks both adapters for this case.
        if (industryId < 1) {
            finish();// 直接销毁界面
        } else {// 初始化
            // initial top aticle gallery
            aticleAdapter = new TopAticleGalleryAdapter(this);
            gallery.setAdapter(aticleAdapter);
            // The listener only records whether a finger is down. It returns false so the gallery
            // still handles the gesture itself.
            gallery.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        mTopAticleGalleryOnTouch = true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        mTopAticleGalleryOnTouch = false;
                    }
                    return false;
                }
            });
            gallery.setOnItemClickListener(topArticlOnItemClickListener);
            // Hidden until the first non-empty article load fades it in.
            gallery.setVisibility(View.GONE);
            // initial site logo grid
            siteLogoAdapter = new WebSiteGridAdapter(this);
            grid.setAdapter(siteLogoAdapter);
            grid.setOnItemClickListener(gridOnItemClickListener);
            // launch
            launchTopAticles();

            init();

            // auto
            mTopAticleGalleryOnTouch = false;
            mTopAticleGalleryAutoScroll = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (aticleAdapter != null) {
            aticleAdapter.recycleResouces();
        }
        if (siteLogoAdapter != null) {
            siteLogoAdapter.recycleResouces();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Lets the scroll thread leave after its current cycle. onResume then sees false and
        // restarts scrolling if articles are loaded.
        mTopAticleGalleryAutoScroll = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!mTopAticleGalleryAutoScroll && !aticleAdapter.isEmpty()) {
            mTopAticleGalleryAutoScroll = true;
            startAutoScroll();
        }
        if (!siteLogoAdapter.isEmpty()) {
            siteLogoAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }



}
