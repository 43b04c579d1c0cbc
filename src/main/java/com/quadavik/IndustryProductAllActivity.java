/*
 * Product list filtered by industry and city, built on the global product list screen. Industry
 * and city start from intent extras or defaults. They change through picker screens that return
 * via onActivityResult: request 212 for industry and 213 for city. Each change updates the
 * navigation bar and calls postRefresh. loadData resets paging on a refresh and turns the "all"
 * city labels into an empty filter. onResume rebuilds the title and the right-hand city text that
 * opens the city picker.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.ui.TextViewHelper;

/**
 * 全部行业产品信息
 */
public class IndustryProductAllActivity extends GlobalProductsListActivity {
	private String parentActivityClassName;
	private String industryCode;
	private String industryName;
	private String cityName;

	/** 应用行业的筛选条件 */
	public final void applyIndustry(final IndustryUniteCode iuCode) {
		if (iuCode != null) {
			industryCode = iuCode.iuCode;
			industryName = iuCode.name;
			if (StringUtils.isEmpty(industryCode)) {
				industryCode = getCurrentUser().personIUCode;
			}

			// 设置显示的行业标题
			TextViewHelper.setText(getNavigationBarHelper().titleView, iuCode.name);

			// 刷新
			postRefresh();
		}
	}

	/** 设置应用的城市 */
	public final void setCity(final String city) {
		// An empty city becomes the "all city" label. Picking the same city again, for example the
		// label twice, neither updates the bar nor refreshes.
		final String newCity = StringUtils.isEmpty(city) ? getString(R.string.text_all_city) : city;
		if (!newCity.equals(cityName)) {
			cityName = newCity;

			getNavigationBarHelper().rightTextView.setText(cityName);

			// 刷新
			postRefresh();
		}
	}

	/** 城市筛选条件点击监听 */
	private final View.OnClickListener cityFilterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Clicks are ignored while a load is running, so the filter cannot change mid-request.
			if (!isLoading()) {
				final Intent intent = new Intent(IndustryProductAllActivity.this, CityAndIndustryFilterSearchActivity.class);

				// 城市选择类型
				final int cityChooseType = 1;
				intent.putExtra("extra_chooseType", cityChooseType);

				// 应用当前选择的城市名称
				intent.putExtra("extra_cityName", cityName);
				// The "all city" label is offered as the only top option, so the filter can be
				// cleared from the picker.
				intent.putExtra("extra_optionTopHotCityArray",
						new String[] { getString(R.string.text_all_city) });

				// Request code 213 routes the picked city to setCity in onActivityResult.
				startActivityForResult(intent, 213);

				// 界面出场时的动画
				getMainActivity().overridePendingTransition(
						R.anim.in_from_bottom, R.anim.no_anim);

				// The event label depends on which screen opened this one, using the parent class
				// name from the intent.
				if (TradeActivity.class.getName().equals(parentActivityClassName)) {
					EventTracker.onEventWithLabel(getMainActivity(),
							"CityChoosecity",
							"\u4ea4\u6613\u4e2d\u4ea7\u54c1\u4fe1\u606f\u4e2d\u57ce\u5e02\u7b5b\u9009\u70b9\u51fb");
				} else {
					EventTracker.onEventWithLabel(getMainActivity(),
							"CityChoosecity",
							"\u53d1\u73b0\u4e2d\u4ea7\u54c1\u4fe1\u606f\u4e2d\u57ce\u5e02\u7b5b\u9009\u70b9\u51fb");
				}
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.industry_product_all;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public Activity getMainActivity() {
		// Returns this activity, so intents and analytics calls built with getMainActivity use
		// this screen.
		return this;
	}

	@Override
	public void loadData(final boolean refreshing) {
		this.refreshing = refreshing;
		if (this.refreshing) {
			// A refresh restarts paging from lastId 0; load-more keeps the last id.
			lastId = 0;
		}
		prepareForLaunchData(this.refreshing);

		// Both "all" labels are sent as "", meaning no city filter; for example, cityName "all
		// city" → "". Otherwise cityName is sent as it is.
		final String keywordRef = cityName;
		getAppService().getProductList(null,
				lastId, getPage(this.refreshing), 20, 
				// 处理不限城市
				getString(R.string.text_all).equals(keywordRef) || getString(R.string.text_all_city).equals(keywordRef) ? "" : keywordRef,
				industryCode, responseListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK applies a choice; a cancelled picker leaves both filters unchanged.
		if (requestCode == 212) {
			if (resultCode == RESULT_OK) {
				applyIndustry(ProductIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode")));
			}
		} else if (requestCode == 213) {
			if (resultCode == RESULT_OK) {
				// 设置应用城市
				setCity(data.getStringExtra("result_cityName"));
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// No layout is set here; the base class supplies it through getLayoutId.
		super.onCreate(savedInstanceState);

		parentActivityClassName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
		industryCode = getIntent().getStringExtra("extra_industryCode");
		industryName = getIntent().getStringExtra("extra_industryName");
		// When no name is passed, it is looked up from the code and stays unset if the code is
		// unknown.
		if (StringUtils.isEmpty(industryName)) {
			final IndustryUniteCode iuCode = ProductIndustryConstant.getIndustryUniteCode(industryCode);
			if (iuCode != null) {
				industryName = iuCode.name;
			}
		}

		// 重置更新时间
		lastUpdateTime = 0;
		// 初始化城市
		cityName = "";

		// 美化标题栏的显示布局
		final int widthDp = 78;
		final DisplayMetrics metric = getResources().getDisplayMetrics();
		final int width = DisplayUtil.dip2px(widthDp, metric.density);
		LayoutParams layoutParams = getNavigationBarHelper().rightControl.getLayoutParams();
		layoutParams.width = width;
		getNavigationBarHelper().rightControl.setLayoutParams(layoutParams);
		layoutParams = getNavigationBarHelper().leftControl.getLayoutParams();
		layoutParams.width = width;
		getNavigationBarHelper().leftControl.setLayoutParams(layoutParams);
		layoutParams = getNavigationBarHelper().rightTextView.getLayoutParams();
		// The city text fills the widened right control.
		layoutParams.width = LayoutParams.MATCH_PARENT;
		getNavigationBarHelper().rightTextView.setLayoutParams(layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 修正行业显示
		TextViewHelper.setText(getNavigationBarHelper().titleView, industryName);
		// The title is re-applied on every resume, and tapping it uses the shared title click
		// handler.
		getNavigationBarHelper().titleView.setOnClickListener(getActivityHelper().titleClickListener);

		// 刷新标题栏
		getNavigationBarHelper().initControls();
		// The right side shows text only, with the image hidden. It reads the chosen city or the
		// prompt, and a tap opens the city picker.
		getNavigationBarHelper().rightControl.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageView.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextView.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextView.setText(StringUtils.isNotEmpty(cityName) ? cityName : getString(R.string.text_select_city));
		getNavigationBarHelper().rightTextView.setOnClickListener(cityFilterClickListener);
	}
}
