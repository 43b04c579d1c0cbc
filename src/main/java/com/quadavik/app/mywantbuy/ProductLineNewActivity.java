/*
 * Shows a paged two-column grid of products filtered by an industry code and a city, with a top ad
 * banner, inserted ad tiles and "special" items placed at grid rows. loadData sends a product
 * request whose callback parses the response, merges promoted and regular products, de-duplicates
 * them and posts the adapter and banner updates to mHandler. After a refresh it also requests the
 * special list, whose callback inserts SpecialBeans by row. The request flags isLoading,
 * isRefreshing, pageIndex, noMoreData and emptyRetryCount are shared by loadData and the
 * callbacks. setIndustry and setCityName refresh only when their value changes, and the industry
 * chooser and several event-bus events feed setIndustry.
 */
package com.quadavik.app.mywantbuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.BusinessCardEditActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MainActivity;
import com.quadavik.ProductOrSDRFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.TabViewShoppingContainerActivity;
import com.quadavik.app.header.ProductHeaderHelper;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;
import com.quadavik.event.CityChangedEvent;
import com.quadavik.event.IndustryInfoEvent;
import com.quadavik.event.IndustrySelectedEvent;
import com.quadavik.event.TimelineIndustryEvent;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.quadavik.view.recyclerview.AbstractRecyclerViewActivity;
import com.quadavik.view.recyclerview.RecyclerAdapter;
import com.quadavik.view.recyclerview.RecyclerItemListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLineNewActivity extends AbstractRecyclerViewActivity {

	/**
	 * 当前选择的行业
	 */
	public static String selectedIUCode = "";

	public LinearLayout industryHeadView;
	public TextView industryHintText;

	/**
	 * Result of the ProductIndustryConstantNew lookup in setIndustry; null when the code is not
	 * found.
	 */
	protected IndustryUniteCodeNew industryUniteCode;

	private View publishProductView;
	protected View publishTipsView;

	/**
	 * Set in onStart and cleared in onComplete. loadData and the industry and city pickers ignore
	 * input while it is true, so two requests never overlap.
	 */
	private boolean isLoading;
	/**
	 * True when the current request is for the first page. It decides whether the callback clears
	 * the adapter, re-parses the ads and requests the special list.
	 */
	protected boolean isRefreshing = false;
	private RecyclerAdapter adapter;

	// 默认广告条
	private MarketAdBeans topAdBeans;
	private MarketAdBeans insertAdBeans;
	private ImageGalleryViewPagerLayout bannerLayout;
	/**
	 * 2dp in pixels. setupBanner sets it and initViews reads it for negative padding, so
	 * setupBanner must run first.
	 */
	private int bannerMargin;

	/**
	 * 1-based page to request next. It is reset to 1 on refresh and advanced only when a page
	 * returned regular products.
	 */
	int pageIndex = 1;
	private boolean noMoreData = false; // 没有更多数据啦
	/**
	 * On refresh onStart sets this to 1. Each page that is empty after de-duplication, and each
	 * error, increments it, and noMoreData becomes true once it reaches 5. For example, counts 1
	 * to 4 keep loading and the fifth empty result stops.
	 */
	private int emptyRetryCount = 0; // 数据为空的重试次数

	// 分类查询的条件
	protected String cityName = "";

	/**
	 * Scratch list holding one response's new items. It is cleared at the start of each onFinish
	 * and read later on the handler.
	 */
	private final ArrayList<ProductAdapterBean> productList = new ArrayList<ProductAdapterBean>();
	/**
	 * Holds at most the one current code and is passed to the chooser as its preselection.
	 */
	private ArrayList<String> industryCodeList = new ArrayList<String>();

	protected final void setupBanner()
	{
		bannerMargin = DisplayUtil.dip2px(2f, getResources().getDisplayMetrics().density);

		final FrameLayout layout = new FrameLayout(this);
		bannerLayout = new ImageGalleryViewPagerLayout(this);
		layout.addView(bannerLayout);
		// The cast holds because addView into a FrameLayout gave the banner
		// FrameLayout.LayoutParams, which extend MarginLayoutParams. That is why the banner is
		// added to the wrapper before its params are read.
		ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) bannerLayout.getLayoutParams();
		lps.setMargins(bannerMargin, 0, bannerMargin, bannerMargin);
		getRecyclerView().addHeaderView(layout);
	}

	/**
	 * 点击发布商品按钮
	 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			startActivity(new Intent(getMainActivity(), ProductEditActivityV2.class));

			EventTracker.trackEvent(getMainActivity(), "MyBusiness_ProductClick_V173", "我的生意_浏览商品_点击发布商品");
		}
	};

	final ServiceCallback<JSONObject> productsCallback = new ApiCallback<JSONObject>() {

		@Override
		public void onStart() {
			// Clears noMoreData so that this response decides it afresh. A refresh also restarts
			// the empty-retry counter at 1.
			isLoading = true;

			noMoreData = false;
			if (isRefreshing) {
				emptyRetryCount = 1;
			}
		}

		@Override
		public void onFinish(JSONObject response, ServiceCallback.RequestInfo requestInfo)
				throws Exception {
			// Missing keys fall back to empty objects or arrays, so an absent section behaves like
			// an empty one.
			JSONObject dataJsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

			JSONArray bannerJsonArray = JSONUtils.getJSONArray(dataJsonObject, "adBannerArray", JSONUtils.EMPTY_JSONARRAY);
			JSONArray promoteJsonArray = JSONUtils.getJSONArray(dataJsonObject, "promoteArray", JSONUtils.EMPTY_JSONARRAY);
			JSONArray dataJsonArray = JSONUtils.getJSONArray(dataJsonObject, "productsArray", JSONUtils.EMPTY_JSONARRAY);

			JSONArray insertADJsonArray = JSONUtils.getJSONArray(dataJsonObject, "insertADArray", JSONUtils.EMPTY_JSONARRAY);

			// pageIndex only advances on non-empty pages, so a value above 3 means at least three
			// earlier pages had data before this one came back empty.
			if ((dataJsonArray.length() == 0) && (pageIndex > 3)) {
				showToast(getString(R.string.text_list_empty), Toast.LENGTH_SHORT);
			}

			productList.clear();
			// Banners, insert ads and promoted products are parsed only on refresh. A load-more
			// response uses only productsArray and keeps the earlier ads.
			if (isRefreshing)
			{
				//顶部banner
				topAdBeans = null;
				insertAdBeans = null;
				if(JSONUtils.isNotEmpty(bannerJsonArray)) {
					topAdBeans = new MarketAdBeans(bannerJsonArray);
                    for (MarketAdBeans.MarketAdBean adBean : topAdBeans) {
                        // Appends a width parameter equal to the screen width. URLs that already
                        // contain '?' are left unchanged, so the suffix is never added twice.
                        if (StringUtils.isNotEmpty(adBean.imgHref) && adBean.imgHref.indexOf("?") == -1) {
                            adBean.imgHref += "?imageView2/0/w/" + getResources().getDisplayMetrics().widthPixels;
                        }
                    }
				}

				if(JSONUtils.isNotEmpty(insertADJsonArray)) {
					// 插入的广告
					insertAdBeans = new MarketAdBeans(insertADJsonArray);
				}

				//热门推广商品
				if(JSONUtils.isNotEmpty(promoteJsonArray)) {
					// Promoted products are added before the regular ones, so they head the list
					// after a refresh.
					final List<ProductAdapterBean> promoteData = ProductAdapterBean.parseList(getMainActivity(), ServiceManager.getInstance().getCurrentUser().uid, promoteJsonArray, 0);
					productList.addAll(promoteData);
				}
			}
			if(JSONUtils.isNotEmpty(dataJsonArray)) {
				//商品列表
			    final List<ProductAdapterBean> productData = ProductAdapterBean.parseList(getMainActivity(), ServiceManager.getInstance().getCurrentUser().uid, dataJsonArray, 0);
				productList.addAll(productData);
			}

			// Promoted items do not advance the page; only a non-empty productsArray does.
			if (JSONUtils.isNotEmpty(dataJsonArray)) {
				pageIndex++;
			}

			// Effectively true whenever productsArray is empty, even if promoted items arrived,
			// because an empty productsArray satisfies the second test on its own.
			noMoreData = productList.isEmpty() || (JSONUtils.isEmpty(dataJsonArray));

			// On refresh null is passed because the adapter is about to be cleared. On load-more
			// the new items are checked against what the adapter already shows.
			ProductAdapterBean.removeDuplicates(isRefreshing ? null : adapter.getItems(), productList);

			// A page that had data but became empty after de-duplication counts toward the retry
			// limit. onComplete then fetches the next page after 250 ms until the limit is
			// reached.
			if (!noMoreData && (productList.isEmpty())) {
				noMoreData = emptyRetryCount >= 5;
				emptyRetryCount++;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (isRefreshing) {
						adapter.clear();
					}

					adapter.addAll(productList);

					if(isRefreshing && insertAdBeans != null && !insertAdBeans.isEmpty())
					{
						for(final MarketAdBeans.MarketAdBean bean : insertAdBeans)
						{
							if(bean == null){
								continue;
							}
							// framePosition is 1-based and is clamped to the range 0 to itemCount.
							// With 10 items, framePosition 3 inserts at index 2, 0 inserts at 0,
							// and 50 appends at 10. Each insert raises the count used by the next
							// ad.
							int position = bean.framePosition - 1;
							if(position < 0)
							{
								position = 0;
							}
							if(position > adapter.getItemCount())
							{
								position = adapter.getItemCount();
							}

							// Only image ads are inserted; other kinds are skipped.
							if(bean.isImage())
							{
								if (StringUtils.isNotEmpty(bean.imgHref) && bean.imgHref.indexOf("?") == -1) {
									// Asks for a 500x500 tile image, but only on URLs with no
									// query string yet.
									bean.imgHref += "?imageView2/1/w/500/h/500";
								}
								adapter.add(position, bean);

								// The flag makes the impression log go out once per bean object
								// and is set to true after sending.
								if(bean != null && !bean.isSaveAdShowLog)
								{
									getAppService().saveAdShowLog(bean.id, null);
									bean.isSaveAdShowLog = !bean.isSaveAdShowLog;
								}
							}
						}
					}
					if(isRefreshing)
					{
						if (topAdBeans != null && !topAdBeans.isEmpty()) {
							bannerLayout.setVisibility(View.VISIBLE);
							bannerLayout.init((AbstractBaseActivity) getMainActivity(), topAdBeans.first().picWidth, topAdBeans.first().picHeight);

							bannerLayout.setImageUrls(topAdBeans);
							bannerLayout.startScroll();
							// Before layout the banner may report 0. Calling measure(0,0) uses
							// UNSPECIFIED specs, and the measured size replaces only the dimension
							// that was missing, for the refresh layout header.
							int bannerWidth = bannerLayout.getWidth();
							int bannerHeight = bannerLayout.getHeight();
							if(bannerWidth <= 0 || bannerHeight <= 0)
							{
								bannerLayout.measure(0, 0);
							}
							if(bannerWidth <= 0)
							{
								bannerWidth = bannerLayout.getMeasuredWidth();
							}
							if(bannerHeight <= 0)
							{
								bannerHeight = bannerLayout.getMeasuredHeight();
							}
							refreshLayout.setHeaderView(bannerLayout, bannerWidth, bannerHeight);
						} else {
							bannerLayout.setVisibility(View.GONE);
						}
					}


					// An empty product page is shown as empty unless, on refresh, inserted ads
					// were added.
					boolean showEmpty = productList.isEmpty();

					if(isRefreshing && showEmpty)
					{
						showEmpty = insertAdBeans == null || insertAdBeans.isEmpty();
					}

					// Once there are items and the refresh layout holds another view as content,
					// the recycler view is put back as its content.
					if((getAdapterWrapper().getItemCount() > 0) && (refreshLayout.getContentView() != getRecyclerView()))
					{
						refreshLayout.removeAllViews();
						refreshLayout.addView(getRecyclerView());
						refreshLayout.setContentView(getRecyclerView());
					}
					getRecyclerView().getAdapter().notifyDataSetChanged();
					onLoadFinished(isRefreshing, showEmpty);
				}
			});

			// Specials are requested only after a refresh, with type 2 and the current code;
			// specialCallback inserts them into the adapter.
			if(isRefreshing)
			{
				//查询特殊视图
				getAppService().getSpecialList(2, selectedIUCode, specialCallback);
			}
		}

		@Override
		public void onComplete() {

			isLoading = false;

			if(isRefreshing)
			{
				// The key includes the user id, so each user restores their own last industry in
				// onCreate.
				getSharedPreferences("productLastSelectIUCode__" + getCurrentUser().uid, MODE_PRIVATE).edit()
				.putString("productLastSelectIUCode", selectedIUCode).commit();
			}
			// Runs after isLoading is cleared so that loadMore is accepted. It chains load-more
			// while pages yield nothing new and noMoreData is still false.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 上拉加载的数据为空但还有更多时，继续加载下一页
					if (!isRefreshing && (!noMoreData && (productList.isEmpty()))) {
						loadMore();
					}
				}
			}, 250);
		}

		@Override
		public void onError(Exception e) {
			// Errors count toward the same retry limit as empty pages; from the fifth error on,
			// loading stops.
			if (!noMoreData) {
				noMoreData = emptyRetryCount >= 5;
				emptyRetryCount++;
			}
			onLoadError(e);
		}
	};

	private final ApiCallback<ImResponse> specialCallback = new ApiCallback<ImResponse>() {

		@Override
		public void onFinish(ImResponse response, ServiceCallback.RequestInfo requestInfo)
				throws Exception {

			if(response.isSuccess() && JSONUtils.isNotEmpty(response.data))
			{
				ArrayList<SpecialBean> specialList = SpecialBean.parseList(getMainActivity(), response.data);

				if(specialList != null && specialList.size() > 0)
				{
					for (final SpecialBean special : specialList)
					{
						// 位置减1
						final int position = special.mPosition - 1;
						// Each special is posted separately in list order, so later ones see
						// earlier insertions in specialCount.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if(getRecyclerView()
										.getLayoutManager() instanceof GridLayoutManager && adapter.getItemCount() > 0)
								{
									GridLayoutManager layoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
									int spanCount = layoutManager.getSpanCount();
									int specialCount = 0;
									for(AbstractBaseAdapter.AdapterBean bean : adapter.getItems())
									{
										if (bean instanceof SpecialBean) {
											specialCount++;
										}
									}
									// Position is compared in rows. With spanCount 2, 10 products
									// and no specials there are 5 rows; mPosition 3 gives position
									// 2 < 5, so addIndex = 2*2 - 0 = 4. A second special with
									// mPosition 4 then gives 3 < 11-1 over 2 plus 1 = 6, so
									// addIndex = 6 - 1 = 5.
									if(position < ((float)(adapter.getItemCount() - specialCount)) / spanCount + specialCount)
									{
										final int addIndex = spanCount * position - specialCount;
										adapter.add(addIndex, special);
									}
									else
									{
										// Past the end: when the last row is full (the non-special
										// count divides by spanCount) the special is appended;
										// otherwise it goes before the last item. For example, 9
										// products in 2 columns insert at itemCount - 1.
										if((adapter.getItemCount() - specialCount) % spanCount == 0)
										{
											adapter.add(special);
										}
										else
										{
											adapter.add(adapter.getItemCount() - 1, special);
										}
									}
									getRecyclerView().getAdapter().notifyDataSetChanged();
								}
							}
						});
					}
				}
			}
		}
	};

	/**
	 * 行业选择
	 */
	private final View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Ignored while a request runs. The chooser allows a single choice, preselects
			// industryCodeList and returns under request code 269 to onActivityResult.
			if(!isLoading)
			{
				//选择分类
				final Intent industryChooseIntent = new Intent(getMainActivity(), BusinessChooseActivity.class);
				industryChooseIntent.putExtra("extra_single_choose",
						true);
				industryChooseIntent.putStringArrayListExtra("extra_industry_list",
						industryCodeList);
				industryChooseIntent.putExtra("extra_is_show_empty_product_count_industry_data",
						false);
				industryChooseIntent.putExtra("extra_type",
						2);
				industryChooseIntent.putExtra("extra_is_need_all_industry",
						false);
				startActivityForResult(industryChooseIntent, 269);
				getMainActivity()
				.overridePendingTransition(R.anim.in_from_bottom,
						R.anim.no_anim);

				EventTracker.trackEvent(getMainActivity(), "Buy_BrowseCommodity_SwitchClassification_v170", "买_浏览商品_切换分类");
			}
		}
	};

	/**
	 * 点击设置商品查询的城市参数
	 */
	private final View.OnClickListener cityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if(!isLoading)
			{
				// Opens the city chooser with the current cityName and the "all cities" label as
				// its top option, using request code 213.
				final Intent cityFilterSearchIntent = new Intent(getMainActivity(),
						CityAndIndustryFilterSearchActivity.class)
				.putExtra("extra_chooseType",
						1)
						.putExtra("extra_cityName",
								cityName)
								.putExtra("extra_optionTopHotCityArray",
										new String[] { getString(R.string.text_all_city) });
				startActivityForResult(cityFilterSearchIntent, 213);
				getMainActivity()
				.overridePendingTransition(R.anim.in_from_bottom,
						R.anim.no_anim);

				EventTracker.trackEvent(getMainActivity(), "CommodityOptionsClickcity", "商品城市选项点击");
				EventTracker.trackEvent(getMainActivity(), "Buy_BrowseCommodity_SwitchCity_v170", "买_浏览商品_切换城市");
			}
		}
	};

	/**
	 * 点击进入搜索界面进行过滤查询
	 */
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final Intent searchIntent = new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
			searchIntent.putExtra("extra_type", 0);
			startFadeActivity(searchIntent);

			EventTracker.trackEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
			EventTracker.trackEvent(getMainActivity(), "Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
		}
	};

	/**
	 * 点击广告按钮
	 */
	public void handleAdOperation(ProductAdapterBean bean) {
		Intent intent = new Intent(getMainActivity(), RMTToolsActivity.class);
		// -987 opens the business card editor. 1 to 3 open the tools page with a fixed URL and
		// title, and 4 opens the bean's own mHref. Any other value does nothing.
		switch (bean.mOpType) {
		case -987:
			startSlideUpActivity(new Intent(getMainActivity(), BusinessCardEditActivity.class));
			break;
		case 1:
			intent.putExtra("extra_url",
					RMTToolsActivity.URL_BUSINESS_APP);
			intent.putExtra("extra_labelTitle",
					getString(R.string.v2_text_business_app));
			startActivity(intent);
			break;
		case 2://贷款
			intent.putExtra("extra_url",
					RMTToolsActivity.URL_LOAN_SERVICE);
			intent.putExtra("extra_labelTitle",
					getString(R.string.text_loan_service));
			startActivity(intent);
			break;
		case 3://信用卡
			intent.putExtra("extra_url",
					RMTToolsActivity.URL_CREDIT_CARD_SERVICE);
			intent.putExtra("extra_labelTitle",
					getString(R.string.text_credit_card_service));
			startActivity(intent);
			break;
		case 4:
			intent.putExtra("extra_url",
					bean.mHref);
			intent.putExtra("extra_labelTitle",
					getString(R.string.text_credit_card_service));
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product_line_activity_new);

		super.onCreate(savedInstanceState);

		industryHeadView = (LinearLayout) findViewById(R.id.item_timeline_v2_top_head_indu_view);
		industryHintText = (TextView) findViewById(R.id.text1);
		publishProductView = findViewById(R.id.publish_product);
		publishTipsView = findViewById(R.id.publish_tips);

		industryUniteCode = null;
		cityName = getString(R.string.text_all_city);

		industryHeadView.setVisibility(View.GONE);
		// Only app id 0 shows the industry header and restores a selection. The saved code,
		// defaulting to the user's person2ProductCode, is replaced by MainActivity's last person
		// code when it converts to a non-empty product code.
		if (App20Utils.getCurrentAppId() == 0) {
			//默认查询的是用户的所属行业
			// 取用户行业为选择的行业，下次进来会定位到上一次选择的行业作为默认选择的行业
			selectedIUCode = getSharedPreferences("productLastSelectIUCode__" + getCurrentUser().uid, MODE_PRIVATE)
					.getString("productLastSelectIUCode",
							getCurrentUser().person2ProductCode);

			if (MainActivity.hasLastPersonIUCode) {
				String iuCode = PersonIndustry2ProductIndustry.person2Product(MainActivity.lastPersonIUCode);
				if (StringUtils.isNotEmpty(iuCode)) {
					selectedIUCode = iuCode;
				}
			}

			industryHeadView.setVisibility(View.VISIBLE);
		}

		// selectedIUCode already equals the argument here, so setIndustry only updates the label
		// and list and does not refresh before initViews creates the adapter.
		setIndustry(selectedIUCode);
		setupBanner();

		initViews();

		publishTipsView.setVisibility(View.GONE);
		if (App20Utils.getCurrentAppId() == 0) {
			DialogListeners.showPublishTips(publishTipsView);
		} else {
			publishProductView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化控件
	 */
	public void initViews()
	{
		industryHeadView.setOnClickListener(industryClickListener);
		View contentView = getRecyclerView();
		// Negative horizontal padding of bannerMargin lets the content extend past the banner's
		// side margins.
		contentView.setPadding(-bannerMargin, 0, -bannerMargin, 0);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		getRecyclerView().setLayoutManager(layoutManager);
		getRecyclerView().setItemAnimator(new DefaultItemAnimator());

		adapter = new RecyclerAdapter(this, null);
		setAdapter(adapter);

		// App id 0 uses its own publish view. Otherwise the header helper is set only when the
		// parent is TabViewShoppingContainerActivity, whose publish view is used.
		if (App20Utils.getCurrentAppId() == 0) {
			setHeaderHelper(new ProductHeaderHelper(this, publishProductView));
		} else {
			Activity parent = getParent();
			if (parent != null && parent instanceof TabViewShoppingContainerActivity) {
				TabViewShoppingContainerActivity shoppingContainerActivity = ((TabViewShoppingContainerActivity) parent);
				setHeaderHelper(new ProductHeaderHelper(this, shoppingContainerActivity.publishProductView));
			}
		}

		adapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position,
					AbstractBaseAdapter.AdapterBean adapterBean) {
				// Dispatches clicks by bean type: news, market ad, product (ad operation or
				// detail), and special.
				if(adapterBean != null)
				{
					if(adapterBean instanceof WaterfallNewsBean)
					{
						//新闻详情
						/*
						 * 用户所属大分类的ID小于15时进入该分类的新闻，否则进入新闻行业列表
						 */
						//查询所属分类ID
						IndustryUniteCode userIndustryCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
						if (userIndustryCode != null) {
							IndustryUniteCode userTopIndustryUniteCode = UserIndustryConstant.getIndustryUniteCode(userIndustryCode.parentIUCode);
							// A top-level industry with an id below 15 opens its own news; any
							// other case falls through to the news industry list.
							if(StringUtils.isNotEmpty(userTopIndustryUniteCode) && Integer.valueOf(userTopIndustryUniteCode.iuCode) < 15){
								startActivity(new Intent(getMainActivity(), NewsActivity.class)
								.putExtra("extra_industryId", userTopIndustryUniteCode.iuCode));
								return;
							}
						}
						startActivity(new Intent(getMainActivity(), NewsIndustryListActivity.class));
					}
					else if(adapterBean instanceof MarketAdBeans.MarketAdBean)
					{
						getActivityHelper().prepareAdClick();

						final MarketAdBeans.MarketAdBean adBean = (MarketAdBeans.MarketAdBean) adapterBean;
						getActivityHelper().openMarketAd(adBean);
					}
					else
					{
						if(adapterBean instanceof ProductAdapterBean)
						{
							final ProductAdapterBean productAdapterBean = (ProductAdapterBean) adapterBean;

							// Products with a positive mOpType or -987 are ads handled by
							// handleAdOperation and never open the detail page.
							if(productAdapterBean.mOpType > 0
									|| productAdapterBean.mOpType == -987)
							{
								handleAdOperation(productAdapterBean);
								//广告位点击
								EventTracker.trackEvent(getMainActivity(), "AdvertisementClick", "广告位点击");
								return;
							}

							// Opens the detail page only for a real product id with a known owner
							// uid.
							if(productAdapterBean.mId > 0 && productAdapterBean.mUid != -1)
							{
								final Intent detailIntent = new Intent();
								detailIntent.setClass(getMainActivity(), ProductDetailActivity.class);
								detailIntent.putExtra("extra_friendUid",
										productAdapterBean.mUid);
								detailIntent.putExtra("extra_productId",
										productAdapterBean.mId);
								detailIntent.putExtra("extra_industryUnionCode",
										productAdapterBean.mPersonIUCode);
									detailIntent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean",
											productAdapterBean.mSearchListResultBackStatisticsBean);
								startActivity(detailIntent);
							}
						}

						if(adapterBean instanceof SpecialBean)
						{
							final SpecialBean bean = (SpecialBean) adapterBean;
							// The link and id travel as view tags because the shared special click
							// listener reads them from the view.
							view.setTag(R.id.tag_link, bean.mSpecialLinkUrl);
							view.setTag(R.id.tag_id, bean.mId);
							getActivityHelper().specialClickListener.onClick(view);
						}
					}
				}
			}
		});
		publishProductView.setOnClickListener(publishClickListener);
	}

	/**
	 * 行业
	 */
	protected void setIndustry(String iuCode)
	{
		// For an unknown code the label stays "全部" and industryCodeList keeps its previous entry.
		industryUniteCode = ProductIndustryConstantNew.getIndustryUniteCode(iuCode);
		String str = "全部";
		if (industryUniteCode != null) {
			str = industryUniteCode.name;
			industryCodeList.clear();
			industryCodeList.add(industryUniteCode.iuCode);
		}

		String formatIndustryName = getString(R.string.text_you_visit_n_industry_product, str);
		SpannableString spanString = new SpannableString(formatIndustryName);
		// Colours the first occurrence of the name inside the formatted hint.
		final int startIndex = formatIndustryName.indexOf(str);
		final int endIndex = startIndex + str.length();
		spanString.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)),
				startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		industryHintText.setText(spanString);
		// A refresh happens only when the code changes, so choosing the same industry again does
		// not reload.
		if(selectedIUCode == null || !selectedIUCode.equals(iuCode))
		{
			selectedIUCode = iuCode;
			refresh();
		}
	}

	public final void setCityName(String cityNameParam)
	{
		// Null or empty becomes the "all cities" label, so both mean the same filter.
		if(StringUtils.isEmpty(cityNameParam))
		{
			cityNameParam = getString(R.string.text_all_city);
		}
		if(!cityNameParam.equals(cityName))
		{
			this.cityName = cityNameParam;
			refresh();
		}
	};

	@Override
	public void loadData(boolean isRefreshing) {
		// Ignored while a request runs, so a refresh asked for during load-more is dropped.
		if(!isLoading)
		{
			this.isRefreshing = isRefreshing;
			if (this.isRefreshing) {
				pageIndex = 1;
				footerView.setVisibility(View.GONE);
			}
			showLoading(this.isRefreshing);

			// Requests pages of 20. selectedIUCode fills two parameters of the call.
			ServiceManager.getInstance().getProductList(20, pageIndex,
					selectedIUCode, cityName,
					ServiceManager.getInstance().getCurrentUser().demand, false,
					selectedIUCode, productsCallback);
		}
	}

	@Override
	protected boolean shouldShowEmpty()
	{
		// On refresh, a non-empty top banner suppresses the empty state even when there are no
		// products.
		if(isRefreshing && topAdBeans != null && !topAdBeans.isEmpty())
		{
			return false;
		}
		return super.shouldShowEmpty();
	}

	@Override
	protected String getEmptyText() {
		// 没有找到行业的商品数据
		return getString(R.string.text_no_have_industry_product_data);
	}


	@Override
	public Activity getMainActivity() {
		// The activity two levels up is the Context used for intents, tracking and parsing, so
		// this activity needs a grandparent.
		return getParent().getParent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (App20Utils.getCurrentAppId() == 0) {
			//行业选择回调
			if (requestCode == 269 && resultCode == Activity.RESULT_OK) {
				String iuCodeStr = data
						.getStringExtra("extra_industry_code");
				// A missing extra becomes an empty string before it reaches setIndustry.
				if (iuCodeStr == null) {
					iuCodeStr = "";
				}
				setIndustry(iuCodeStr);

				// 通知主界面，刷新其它界面
				String personIuCodeStr = PersonIndustry2ProductIndustry.product2Person(iuCodeStr);
				if (StringUtils.isNotEmpty(personIuCodeStr)) {
					MainActivity.lastPersonIUCode = personIuCodeStr;
					MainActivity.hasLastPersonIUCode = true;
					EventBus.getDefault().post(new TimelineIndustryEvent(ProductLineNewActivity.class.getName(), personIuCodeStr, 0));
				}
			}
		}
	}

	public void onEventMainThread(TimelineIndustryEvent timlineIndustryEvent) {
		if (App20Utils.getCurrentAppId() == 0) {
			// Events are accepted only from the four listed screens, so this class's own events
			// never loop back here.
			if (timlineIndustryEvent != null
					&& (IndustryTimelineActivity.class.getName().equals(timlineIndustryEvent.source)
							|| FriendTimelineListActivity.class.getName().equals(timlineIndustryEvent.source)
							|| IndustryNewsTimeLineActivity.class.getName().equals(timlineIndustryEvent.source)
							|| IndustryUserListActivity.class.getName().equals(timlineIndustryEvent.source))
							&& StringUtils.isNotEmpty(timlineIndustryEvent.personIUCode)) {

				String iuCodeStr = PersonIndustry2ProductIndustry.person2Product(timlineIndustryEvent.personIUCode);
				// The industry switches only if the converted code exists and has products.
				if (StringUtils.isNotEmpty(iuCodeStr) && ProductIndustryConstantNew.getProductCount(iuCodeStr) > 0) {
					setIndustry(iuCodeStr);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(IndustrySelectedEvent industrySelectedEvent) {
	}

	/**
	 * 商品列表城市切换响应完成后的事件通知
	 */
	public void onEventMainThread(CityChangedEvent cityEvent) {
		if (App20Utils.getCurrentAppId() == 0) {
			// 更新城市参数值
			if (cityEvent != null && cityEvent.isTarget(this)) {
				setCityName(cityEvent.cityName);
				refresh();
			}
		}
	}

	/**
	 * 本地用户行业更新后的事件通知
	 */
	public void onEventMainThread(IndustryInfoEvent cityEvent) {
		if (App20Utils.getCurrentAppId() == 0) {
			if (cityEvent != null && StringUtils.isNotEmpty(cityEvent.iuCode)) {
				// The event's code is only checked for presence; the code applied is the current
				// user's product code.
				String iuCodeStr = getCurrentUser().getProductIUCode();
				if (StringUtils.isNotEmpty(iuCodeStr)) {
					setIndustry(iuCodeStr);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		//收藏商品数据本地缓存
		ProductFavoriteLocaleTempStore.consumeDbUpdatedFlag();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
