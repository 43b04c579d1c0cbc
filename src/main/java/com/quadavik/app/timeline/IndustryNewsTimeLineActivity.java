/*
 * Shows the home-screen industry news feed, with a header that names the current industry and
 * opens the industry chooser, four link rows, and market ads mixed into the list. initHeaderView
 * picks the starting industry code, and changeIndustry is then the single place that stores a new
 * code, relabels the header and asks for a reload. The code can arrive from the chooser result,
 * from event-bus events or from custom-app settings. A scroll listener moves the industry header
 * between the list and the root layout so it stays pinned at the top. loadAdBanners chains two ad
 * requests, and each posts its own callback to mHandler to change the adapter.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.HotMeetingListActivity;
import com.quadavik.IndustryNewContactsListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.RecentMeetingListActivity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.event.CloseEvent;
import com.quadavik.event.IndustryChangedEvent;
import com.quadavik.event.PersonIndustryChangedEvent;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.news.IndustryActivity;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

/**
 * 首页行业资讯.
 */
public class IndustryNewsTimeLineActivity
		extends
			AbstractIndustryNewsTimeLineActivity {

	/**
	 * 行业切换监听
	 */
	private View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores taps while a load is running, so the industry cannot change halfway through
			// a refresh.
			if (!isLoading()) {
				Intent intent = new Intent(getMainActivity(),
						CityAndIndustryFilterSearchActivity.class);
				intent.putExtra("extra_chooseType", 2);
				intent.putExtra("extra_industryUnionCode", currentIndustryCode);
				intent.putExtra("extra_industryType", 0);
				startActivityForResult(intent, 212);
				// Runs the slide-in-from-bottom animation on the outer activity, because the
				// chooser was started through getMainActivity().
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				
				//---事件记录
				EventTracker.onEvent(getMainActivity(), "HP_NewsList_IndustryClick_v1635", "首页_行业资讯_点击行业切换");
			}
		}
	};

	/**
	 * 更多展会监听
	 */
	private View.OnClickListener meetingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getMainActivity(),
					RecentMeetingListActivity.class);

			// 行业编码的最后两位即为展会行业ID
			int industry = getCurrentUser().getIndustryId();
			if (StringUtils.isNotEmpty(currentIndustryCode) && currentIndustryCode.length() >= 2) {
				try {
					industry = Integer.valueOf(currentIndustryCode
							.substring(currentIndustryCode.length() - 2));
				} catch (Exception e) {
					// A parse failure is only logged, so industry keeps the user's id and the
					// screen still opens.
					LogUtils.printStackTrace(e);
				}
			}
			intent.putExtra("extra_intMeetingIndustryId", industry);

			startActivity(intent);
			
			//---事件记录
			EventTracker.onEvent(getMainActivity(), "HP_NewsList_ExhibitionClick_v1635", "首页_行业资讯_点击最新展会");
		}
	};

	/**
	 * 今日行情价监听
	 */
	private View.OnClickListener quotedPriceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getMainActivity(),
					IndustryQuotedPriceTimeLineActivity.class);
			intent.putExtra("extra_person_iucode", currentIndustryCode);
			startActivity(intent);
			
			//---事件记录
			EventTracker.onEvent(getMainActivity(), "HP_NewsList_QuoteClick_v1635", "首页_行业资讯_点击今日报价");
		}
	};

	/**
	 * 行业新闻、行业采购、行业新人、热门展会: the header row's screen, the new contacts of the
	 * industry shown.
	 */
	private final View.OnClickListener headerRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row built by addHeaderRow stores its target Class in its tag, so this one
			// listener serves every row.
			Intent intent = new Intent(getMainActivity(), (Class<?>) v.getTag());
			// Only the new-contacts screen receives the current industry code; the other rows open
			// their screen with no extras.
			if (v.getTag() == IndustryNewContactsListActivity.class) {
				intent.putExtra("extra_person_industry", currentIndustryCode);
			}
			startActivity(intent);
		}
	};

	/**
	 * Builds one plain clickable text row and appends it below the existing list headers, so rows
	 * appear in the order they are added.
	 */
	private void addHeaderRow(int textId, Class<?> screen) {
		TextView row = new TextView(this);
		row.setPadding(20, 20, 20, 20);
		row.setText(textId);
		row.setTag(screen);
		row.setOnClickListener(headerRowClickListener);
		getListView().addHeaderView(row);
	}

	@Override
	public void loadData(boolean refresh) {
		if(refresh){
			// Posts the header back into the list before the reload, so a pinned header returns to
			// its scrolling slot when the data is refreshed.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateHeaderAttachment(true);
				}
			});
		}
		
		super.loadData(refresh);
	}
	
	/**
	 * 头部中间选择行业
	 */
	private View headView;
	/**
	 * Stays in the list as a header even while headView is detached from it, so it keeps the
	 * header's space in the list.
	 */
	private ViewGroup headerContainer;

	/**
	 * 某某行业资讯
	 */
	private TextView headTextView;

	/**
	 * Moves headView into headerContainer, where it scrolls with the list, or into rootLayout,
	 * where it sits over the list. Checking the child count first makes repeated calls with the
	 * same flag do nothing.
	 */
	private final void updateHeaderAttachment(boolean attachToHeader){
		if(attachToHeader){
			if(headerContainer.getChildCount() == 0){
				// Fixes the container's current height as its minimum before headView moves, so
				// the list rows below do not jump up or down.
				headerContainer.setMinimumHeight(headerContainer.getHeight());
				rootLayout.removeView(headView);
				headerContainer.addView(headView);
			}
		}else{
			if(headerContainer.getChildCount() > 0){
				headerContainer.setMinimumHeight(headerContainer.getHeight());
				headerContainer.removeView(headView);
				// Added after the list view, so inside the RelativeLayout it is drawn on top of
				// the list as a pinned bar.
				rootLayout.addView(headView);
			}
		}
	}
	
	/**
	 * 滚动监听
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A top of 0 or more means the container is fully in view, so the header rejoins the
			// list; once it scrolls above the top edge the header is pinned instead.
			if(headerContainer.getTop() >= 0){
				updateHeaderAttachment(true);
			}else{
				updateHeaderAttachment(false);
			}
		}
	};
	
	@Override
	void initHeaderView() {
		// Starts from the industry chosen on the main screen, which a custom app may then replace.
		currentIndustryCode = MainActivity.currentIndustryUnionCode;
		
		// 支持多应用定制
		ArrayList<IndustryUniteCode> customIucodes = MultiAppConfigInfo.getPersonIUCodes();
		// A custom app keeps the current code only if it is one of its configured codes, otherwise
		// it uses the first one. Both branches call get(0), so a custom app needs at least one
		// configured code.
		if (App20Utils.getCurrentAppId() > 0) {//定制App
			if(customIucodes.size() > 1){//多行业
				boolean findExist = false;
				for (IndustryUniteCode iuCode : customIucodes) {
					if(iuCode.iuCode.equals(currentIndustryCode)){
						findExist = true;
						break;
					}
				}
				if(!findExist){
					currentIndustryCode = customIucodes.get(0).iuCode;
				}
			}else{
				currentIndustryCode = customIucodes.get(0).iuCode;
			}
		}
		
		
		headView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
		headView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headTextView = (TextView) headView.findViewById(R.id.text1);
		// currentIndustryCode already holds this value, so changeIndustry here only sets the
		// header text; it requests a refresh only when the code is null.
		changeIndustry(currentIndustryCode);
		headView.setOnClickListener(industryClickListener);
		
		headerContainer = new RelativeLayout(this);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		headerContainer.addView(headView);
		
		// Added before the four rows, so the industry header is always the top list header.
		getListView().addHeaderView(headerContainer);
		addHeaderRow(R.string.text_industry_news, IndustryActivity.class);
		addHeaderRow(R.string.text_industry_purchase, IndustryPurchaseTimeLineActivity.class);
		addHeaderRow(R.string.text_industry_new_contacts, IndustryNewContactsListActivity.class);
		addHeaderRow(R.string.text_hot_exhibition, HotMeetingListActivity.class);
		
		// 支持多应用定制
		if (App20Utils.getCurrentAppId() > 0) {//定制App
			if(customIucodes.size() > 1){//多行业
				// A custom app with several industries replaces the chooser listener with the
				// shared helper's industry switcher.
				headView.setOnClickListener(getActivityHelper().industrySwitchClickListener);
			}else{//单个行业
				// A custom app with a single industry has no choice to make, so the whole industry
				// header is taken out of the list.
				getListView().removeHeaderView(headerContainer);
			}
		}
	}

	/**
	 * 修改行业
	 * 
	 * @param newIndustryUniteCode
	 */
	public final void changeIndustry(String newIndustryUniteCode) {
		// Keeps the old code so the refresh at the end happens only when the industry really
		// changed.
		String oldIuCode = currentIndustryCode;
		currentIndustryCode = newIndustryUniteCode;
		IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(currentIndustryCode);
		String name = "";
		if (iuCode != null) {
			name = iuCode.name;
		} else {
			// An unknown or null code is shown under the "all industries" name.
			name = getString(R.string.text_all_industry);
		}
		String text = getString(R.string.text_you_visit_n_industry_newsfeed, name);
		SpannableString nameSpanable = new SpannableString(text);
		// The name is formatted into text, so this finds its start, and only the name's characters
		// get the highlight colour.
		int position = text.indexOf(name);
		nameSpanable.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), position,
				(position + name.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Needs headTextView from initHeaderView, so this must not run before the header is built.
		headTextView.setText(nameSpanable);
		if (oldIuCode == null || !oldIuCode.equals(newIndustryUniteCode)) {
			postRefresh();
		}
	}

	@Override
	public int getNewsType() {
		// Tells the shared base class which feed to load; the quoted-price screen returns 2
		// instead.
		return 1;
	}

	private ViewGroup rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list layout is inflated into this RelativeLayout so that headView can later be added
		// next to it and drawn over it.
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(getLayoutInflater().inflate(R.layout.pull_to_refresh_listview, rootLayout, false));
		// Content is set before super.onCreate, so the base class is working with the list inside
		// rootLayout.
		super.setContentView(rootLayout);
		
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate because newsAdapter has to exist by then.
		newsAdapter.setOnMeetingClickListener(meetingClickListener);
		newsAdapter.setOnQuotedPriceClickListener(quotedPriceClickListener);
		
		//滚动监听
		this.setOnScrollListener(scrollListener);
	}

	/**
	 * 监听切换行业，刷新界面数据
	 */
	public void onEventMainThread(IndustryChangedEvent event) {
		if (event != null) {
			// Only events from these five senders are applied; events from any other class are
			// ignored.
			if(IndustryTimelineActivity.class.getName().equals(event.senderClassName) ||
					FriendTimelineListActivity.class.getName().equals(event.senderClassName) ||
					IndustryNewsTimeLineActivity.class.getName().equals(event.senderClassName) ||
					IndustryUserListActivity.class.getName().equals(event.senderClassName) ||
					ProductLineNewActivity.class.getName().equals(event.senderClassName)){
				// Empty codes and the code already shown are skipped, which avoids a reload that
				// changes nothing.
				if (StringUtils.isNotEmpty(event.iuCode) && !event.iuCode.equals(currentIndustryCode)) {
					changeIndustry(event.iuCode);
				}
			}
		}
	}

	public void onEventMainThread(PersonIndustryChangedEvent event) {
		if(event != null && StringUtils.isNotEmpty(event.iuCode)){//切换行业之后，更新行业名称
			// The event's code is only checked for being non-empty; the new value is taken from
			// the current user's personIUCode.
			changeIndustry(getCurrentUser().personIUCode);
		}
	}

	public void onEventMainThread(CloseEvent event) {
		// Reacts only to close results addressed to this activity that carry an IndustryUniteCode.
		if (event != null && event.target == this) {
			if (event.result instanceof IndustryUniteCode) {
				changeIndustry(((IndustryUniteCode) event.result).iuCode);
			}
		}
	}

	@Override
	public Activity getMainActivity() {
		// Returns the grandparent activity, so this screen must be hosted two levels deep inside
		// parent activities.
		return this.getParent().getParent();
	}

	@Override
	public void loadAdBanners() {
		//广告轮播图
		getAppService().getMarketAds(6,
				currentIndustryCode, new ApiCallback() {
			// Holds the banner built in handleResponse until run() inserts it on the handler's
			// thread; it stays null when the reply fails or has no ads.
			IndustryNewsAdapterBean bannerBean;

			public void handleResponse(ImResponse imResponse, ServiceCallback.RequestInfo requestInfo) throws Exception {
				if (imResponse.isSuccess()) {
					MarketAdBeans adBeans = new MarketAdBeans(imResponse.data);
					if (!adBeans.isEmpty()) {
						bannerBean = new IndustryNewsAdapterBean(2);
						bannerBean.mBannerMarketAdBeans = adBeans;
						//替换为高清广告图
						for (MarketAdBeans.MarketAdBean marketAdBean : bannerBean.mBannerMarketAdBeans) {
							// Adds a width parameter only to image links that have no query string
							// yet; for example "a.jpg" on a 1080-pixel-wide screen becomes
							// "a.jpg?imageView2/0/w/1080".
							if (StringUtils.isNotEmpty(marketAdBean.imgHref) && marketAdBean.imgHref.indexOf("?") == -1) {
								marketAdBean.imgHref += "?imageView2/0/w/" + getResources().getDisplayMetrics().widthPixels;
							}
						}
						// Posts this callback itself to mHandler, so run() below inserts the
						// banner there.
						mHandler.post(this);
					}
				}
			}

			@Override
			public void onComplete() {
				//资讯插屏广告
				getAppService().getMarketAds(11,
						currentIndustryCode, new ApiCallback() {

					MarketAdBeans adBeans;

					public void handleResponse(ImResponse imResponse, ServiceCallback.RequestInfo requestInfo) throws Exception {

						if (imResponse.isSuccess()) {
							adBeans = new MarketAdBeans(imResponse.data);
							if (!adBeans.isEmpty()) {
								mHandler.post(this);
							}
						}
					}

					@Override
					public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
						handleResponse((ImResponse) o, requestInfo);
					}

					@Override
					public void run() {
						if (adBeans == null || adBeans.isEmpty()){
							return;
						}
						for (MarketAdBeans.MarketAdBean adBean : adBeans) {
							
							if(adBean != null){
								// framePosition counts from 1, so 1 means the first row of the
								// list.
								int position = adBean.framePosition - 1;
								// 首项为轮播图时顺延一位
								if(newsAdapter.getCount() > 0 && newsAdapter.getAdapterBean(0).viewType == 2){
									position += 1;
								}
								
								if(position < 0){
									position = 0;
								}
								
								// The position is clamped to the range 0 to getCount(), where
								// getCount() means appending at the end, so an out-of-range
								// framePosition never leads to an invalid insert.
								if(position > newsAdapter.getCount()){
									position = newsAdapter.getCount();
								}
								
								IndustryNewsAdapterBean mAdBean = new IndustryNewsAdapterBean(3);
								mAdBean.mInsertMarketAdBean = adBean;
								// Ads are inserted in the order they arrive, so each insert shifts
								// the rows after it, including where later ads land.
								newsAdapter.insertAdapterBean(position, mAdBean);
								if (adBean != null && !adBean.isSaveAdShowLog) {
									getAppService().saveAdShowLog(adBean.id, null);
									// The flag was false here, so flipping it marks the ad as
									// logged and each ad bean is logged only once.
									adBean.isSaveAdShowLog = !adBean.isSaveAdShowLog;
								}
							}
							
						}
						newsAdapter.notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((ImResponse) o, requestInfo);
			}

			@Override
			public void run() {
				if (bannerBean != null) {
					// Index 0 puts the banner above every news row.
					newsAdapter.insertAdapterBean(0, bannerBean);
					newsAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
