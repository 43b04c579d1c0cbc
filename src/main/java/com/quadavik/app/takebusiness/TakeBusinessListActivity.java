/*
 * Shows a paged list of purchase requests that can be filtered by the user's own main industries
 * or by one hot-category tag, with a collapsible tag bar at the top. Tag clicks, the picker
 * screen's IndustryChangeEvent and loadData all funnel into loadPurchaseList, which sends
 * currentIndustryArray and a time cursor to the app service. The response callback then fills the
 * adapter on the handler thread. The hot tags are kept per user in SharedPreferences: they are
 * seeded at random from the main industry's category and reordered as the user picks tags.
 */
package com.quadavik.app.takebusiness;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.listener.ScrollListener;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.PurchaseBidEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.view.MReLativeLayout;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TakeBusinessListActivity extends AbstractListActivity {

	/**
	 * Accumulates pages; cleared only when a refresh result arrives.
	 */
	private PurchaseAdapter purchaseAdapter;
	/**
	 * Mode of the latest loadPurchaseList call; the response handler reads this field rather than
	 * its own parameter.
	 */
	private boolean refreshing;
	/**
	 * Paging cursor sent with each request: 0 asks for the first page, then it takes the server's
	 * currentTime or the last item's create time.
	 */
	private long currentTime;

	@ViewInject(R.id.ln_top_view)
	private View topView;
	@ViewInject(R.id.business_top_tagview)
	private TagView topTagView;
	@ViewInject(R.id.ln_layout)
	private LinearLayout topLayout;
	@ViewInject(R.id.re_layout_container)
	private MReLativeLayout layoutContainer;
	@ViewInject(R.id.ln_main)
	private LinearLayout mainLayout;
	@ViewInject(R.id.tx_main)
	private TextView mainText;
	@ViewInject(R.id.publish_purchase)
	private View publishPurchaseView;
	@ViewInject(R.id.publish_tips)
	private View publishTipsView;

	/**
	 * User's main industry codes; the "my business" filter and the source for industryCodeList.
	 */
	JSONArray myIndustryArray = new JSONArray();
	/**
	 * Hot tag codes in display order, newest first; hotIndustryArray is rebuilt from it and
	 * persisted.
	 */
	ArrayList<String> hotIndustryList = new ArrayList<String>();
	JSONArray hotIndustryArray = new JSONArray();
	ArrayList<String> industryCodeList = new ArrayList<String>();
	/**
	 * Filter sent with every load: either myIndustryArray or a one-code array for a single tag.
	 */
	JSONArray currentIndustryArray = new JSONArray();
	/**
	 * Height recorded by hideTopLayout, used to pad the network-error empty view; 0 until then.
	 */
	private int topViewHeight = 0;

	/**
	 * Watches vertical swipes on the list to show or hide the tag bar; wasShown keeps the last
	 * state so each direction toggles only once.
	 */
	private final View.OnTouchListener topViewTouchListener = new View.OnTouchListener() {

		PointF downPoint = new PointF();
		boolean showTop = true;
		boolean wasShown = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downPoint.set(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_UP:
				final float y = event.getY();
				final float deltaY = y - downPoint.y;
				// A drag of more than 50 px down hides the bar only if it is shown, and more than
				// 50 px up shows it only if hidden; smaller moves change nothing.
				if (deltaY > 50 && wasShown) {
					showTop = false;
					toggleTopLayout(showTop);
				} else if (deltaY < -50 && !wasShown) {
					showTop = true;
					toggleTopLayout(showTop);
				}
				wasShown = showTop;
				break;
			}
			// Returning false leaves the event to the list so it still scrolls and handles clicks.
			return false;
		}
	};

	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TakeBusinessListActivity.this
					.getMainActivity(), PublishPurchaseActivity.class);
			startActivity(intent);
			EventTracker.onEvent(TakeBusinessListActivity.this.getMainActivity(),
					"MyBusiness_PurchaseClick_V173", "我的生意_抢单报价_点击发布采购");
		}
	};

	private final View.OnClickListener chooseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TakeBusinessListActivity.this,
					BusinessChooseActivity.class);
			// Multi-select picker (extra_type 0) preloaded with the current main industries; the
			// result comes back as IndustryChangeEvent type 0.
			intent.putExtra("extra_single_choose", false);
			intent.putStringArrayListExtra("extra_industry_list",
					industryCodeList);
			intent.putExtra("extra_type", 0);
			startActivity(intent);
			EventTracker.onEvent(TakeBusinessListActivity.this.getMainActivity(),
					"Sell_PurchaseList_FillBusinessScope_v170", "卖_抢单报价_填写/修改主营");
		}
	};

	/**
	 * Codes "99" and "100" are reserved tag ids for "my business" and "more"; every other code is
	 * an industry code used as a one-item filter.
	 */
	TagView.BusinessCheckListener tagClickListener = new TagView.BusinessCheckListener() {

		@Override
		public void onBusinessChecked(String code, boolean isChecked) {
			if (code.equals("99")) {// 刷新我的主营
				currentIndustryArray = myIndustryArray;
				loadPurchaseList(true, currentIndustryArray);
				topTagView.setSelectUiMainSales(getString(R.string.text_my_business));
				EventTracker.onEvent(TakeBusinessListActivity.this.getMainActivity(),
						"Sell_PurchaseList_Label_MyBusinessScope_v170",
						"卖_抢单报价_热门标签_我的主营");

			} else if (code.equals("100")) {// 查看更多
				// Single-select picker (extra_type 1) whose choice returns as IndustryChangeEvent
				// type 1.
				Intent intent = new Intent(TakeBusinessListActivity.this,
						BusinessChooseActivity.class);
				intent.putExtra("extra_single_choose", true);

				intent.putExtra("extra_not_choose", true);
				intent
						.putExtra(
								"extra_title",
								getResources().getString(
										R.string.text_business_hot_title));

				intent.putStringArrayListExtra("extra_industry_list",
						industryCodeList);

				intent.putExtra("extra_type", 1);
				intent
						.putExtra(
								"extra_is_show_empty_purchase_count_industry_data",
								false);

				startActivity(intent);
				EventTracker.onEvent(TakeBusinessListActivity.this.getMainActivity(),
						"Sell_PurchaseList_Label_More_v170", "卖_抢单报价_热门标签_更多");
			} else {// 刷新所有其他带业务吗的列表
				// Looks up the tag's display name; assumes the code is known, since name is read
				// without a null check.
				final IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew
						.getIndustryUniteCode(code);
				topTagView.setSelectUiMainSales(industryUniteCode.name);
				JSONArray industryCodeArray = new JSONArray();
				industryCodeArray.put(code);
				currentIndustryArray = industryCodeArray;
				loadPurchaseList(true, currentIndustryArray);
				EventTracker.onEvent(TakeBusinessListActivity.this.getMainActivity(),
						"Sell_PurchaseList_Label_OtherLabel_v170",
						"卖_抢单报价_热门标签_其他热门标签");
			}
		}
	};

	/* 从列表中随机挑选不重复的若干项 */
	private ArrayList<IndustryUniteCodeNew> pickRandomIndustries(
			List<IndustryUniteCodeNew> list, int pickCount) {

		// temp marks picked slots with -1 (all start at 0, meaning free); pickIndex is a position
		// among the remaining free slots, found by counting free entries. Example with 8 items:
		// random 0.5 picks free slot 4; next round selectCount is 7 and pickIndex 4 lands on index
		// 5, skipping the taken 4. Needs pickCount <= list.size().
		int[] indexes = new int[pickCount];
		int[] temp = new int[list.size()];
		final int allCount = list.size();
		int selectCount = allCount;
		for (int i = 0; i < pickCount; i++) {
			final double random = Math.random();
			// Math.random() is below 1, so pickIndex stays in 0..selectCount-1.
			final int pickIndex = (int) (random * selectCount);
			int realIndex = -1;
			for (int j = 0; j < temp.length; j++) {
				if (temp[j] != -1 && ++realIndex == pickIndex) {
					temp[j] = -1;
					indexes[i] = j;
				}
			}
			--selectCount;
		}

		ArrayList<IndustryUniteCodeNew> result = new ArrayList<IndustryUniteCodeNew>();
		for (int i = 0; i < indexes.length; i++) {
			result.add(list.get(indexes[i]));
		}
		return result;
	}

	/**
	 * Falls back from measured height to laid-out height to an explicit unconstrained measure,
	 * because before the first layout pass both can be 0.
	 */
	private void hideTopLayout() {
		int viewHeight = topView.getMeasuredHeight();
		if (viewHeight <= 1) {
			viewHeight = topView.getHeight();
		}
		if (viewHeight <= 1) {
			topView.measure(0, 0);
			viewHeight = topView.getMeasuredHeight();

			if (viewHeight <= 1) {
				viewHeight = topView.getHeight();
			}
		}

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout
				.getLayoutParams();
		// A negative bottom margin equal to the bar's height pulls the content up under it so the
		// bar starts collapsed.
		params.bottomMargin = -viewHeight;
		topLayout.setLayoutParams(params);

		topViewHeight = viewHeight;
	}

	/**
	 * 保存热门分类
	 */
	public void saveHotCategories() {
		// Both the preference file name and the key are tied to the current uid, so each user
		// keeps separate hot tags.
		String str = ("categoryHotAry" + this.getCurrentUser().uid);
		SharedPreferences sp = this.getSharedPreferences(str, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("categoryHotAry" + this.getCurrentUser().uid,
				hotIndustryArray.toString());
		editor.commit();
	}

	/* 当从本地空缓存中读文件时，没有该实体类需要new 出来然后进行赋值 */
	public void loadHotCategories(String mainSales, boolean isRefreshAll) {
		// Reads the saved tag codes. If the text does not parse, the exception is only logged and
		// hotIndustryArray keeps its previous content.
		String str = ("categoryHotAry" + this.getCurrentUser().uid);
		SharedPreferences sp = this.getSharedPreferences(str, MODE_PRIVATE);
		String mainSalesListStr = sp.getString("categoryHotAry"
				+ this.getCurrentUser().uid, "");
		try {
			hotIndustryArray = new JSONArray(mainSalesListStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Refresh-all discards the saved tags so the random defaults below are rebuilt for the new
		// main industry.
		if (isRefreshAll) {
			hotIndustryList.clear();
			hotIndustryArray = new JSONArray();
		}
		for (int i = 0; i < hotIndustryArray.length(); i++) {
			String tag = hotIndustryArray.optString(i);
			hotIndustryList.add(tag);
		}
		// With no tags, at most 6 categories under mainSales are chosen (randomly when there are
		// more), stored in both collections and shown; otherwise the saved codes are turned back
		// into entries.
		if (hotIndustryArray.length() == 0) {
			ArrayList<IndustryUniteCodeNew> newlist = new ArrayList<IndustryUniteCodeNew>();
			newlist.clear();
			for (IndustryUniteCodeNew uniteCodeNew : ProductIndustryConstantNew
					.list(mainSales)) {
				newlist.add(uniteCodeNew);
			}
			if (newlist.size() > 6) {
				newlist = pickRandomIndustries(newlist, 6);
			}
			for (IndustryUniteCodeNew uniteCode : newlist) {
				hotIndustryArray.put(uniteCode.iuCode);
				hotIndustryList.add(uniteCode.iuCode);
			}
			topTagView.addMainSalesData(newlist, tagClickListener);
		} else {
			ArrayList<IndustryUniteCodeNew> tempHotIndustryList = ProductIndustryConstantNew
					.getIndustryUniteCodeNews(hotIndustryArray);
			topTagView.addMainSalesData(tempHotIndustryList, tagClickListener);
		}
	}

	void toggleTopLayout(boolean show) {
		if (show) {
			// Both directions animate over 500 ms using the bar's current height.
			layoutContainer.animateShow(topView.getHeight(), 500);
		} else {
			layoutContainer.animateHide(topView.getHeight(), 500);
		}
	}

	public void loadPurchaseList(final boolean refresh,
			final JSONArray industryCodes) {
		refreshing = refresh;

		// The base class is told the load mode before the request, and a refresh restarts the
		// cursor and collapses the tag bar.
		prepareForLaunchData(refreshing);

		if (refreshing) {
			currentTime = 0;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					toggleTopLayout(false);
				}
			});
		}

		// The callback object is also the Runnable posted to mHandler: parsing runs where onFinish
		// is called, and adapter work runs in run().
		ApiCallback cb = new ApiCallback() {
			ArrayList<PurchaseAdapterBean> purchaseList = new ArrayList<PurchaseAdapterBean>();

			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo info)
					throws Exception {
				parsePurchases((JSONObject) result, info);
			}

			void parsePurchases(final JSONObject response, ServiceCallback.RequestInfo info)
					throws Exception {
				// Missing "Result", "data" or "purchaseList" fall back to empty objects, so a
				// malformed reply yields an empty page rather than an exception.
				JSONObject dataObject = JSONUtils.getJSONObject(JSONUtils
						.getJSONObject(response, "Result",
								JSONUtils.EMPTY_JSONOBJECT), "data",
						JSONUtils.EMPTY_JSONOBJECT);

				JSONArray purchaseArray = JSONUtils.getJSONArray(dataObject,
						"purchaseList", JSONUtils.EMPTY_JSONARRAY);
				currentTime = JSONUtils.getLong(dataObject, "currentTime", 0);

				purchaseList.clear();
				purchaseList.addAll(PurchaseAdapterBean.parseList(purchaseArray, 2));
				// When the server gives no cursor, the create time of the last parsed item becomes
				// the cursor for the next page.
				if (currentTime == 0 && purchaseList.size() > 0) {
					currentTime = purchaseList.get(purchaseList.size() - 1).mCreateTime;
				}

				mHandler.post(this);
			}

			@Override
			public void run() {
				if (refreshing) {
					purchaseAdapter.clearData();
				}

				purchaseAdapter.addData(purchaseList);
				purchaseAdapter.notifyDataSetChanged();
				getListView().setFocusable(false);

				notifyLaunchDataCompleted(refreshing, purchaseList.isEmpty());
				// The buffer is cleared after use so a reposted runnable would not add items
				// twice.
				purchaseList.clear();

				if (refreshing) {

					// Unread purchase counters are reset only when the user has no main industries
					// or the refreshed filter is exactly the stored majorBusiness string;
					// LoginStateEvent tells other listeners to re-read them.
					boolean unreadDataCleared = JSONUtils
							.isEmpty(getCurrentUser().getMajorBusinessCodes())
							|| (industryCodes != null && industryCodes.toString().equals(
									getCurrentUser().majorBusiness));
					if (unreadDataCleared) {
						getMessageCentre().setPurchaseMatchCount(0);
						getMessageCentre().setPurchaseUnreadCount(0);
						EventBus.getDefault().post(new LoginStateEvent());
					}
					hideTopLayout();
				}
			}
		};

		getAppService().getPurchaseList(industryCodes, currentTime, cb);
	}

	/**
	 * Shown when the user has no usable main industry: grey placeholder text plus a dialog whose
	 * positive button opens the multi-select picker. Hot tags are still loaded from the user's
	 * product code.
	 */
	public void showMajorBusinessDialog() {
		mainText.setText(R.string.text_me_activity_job_not_write);
		mainText.setTextColor(Color.GRAY);
		new ConfirmDialogBuilder(getMainActivity())
				.setTitle(R.string.text_take_dialog_title).setPositiveButton(
						R.string.text_take_dialog_title_1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(
										TakeBusinessListActivity.this,
										BusinessChooseActivity.class);
								intent
										.putExtra(
												"extra_single_choose",
												false);
								intent
										.putStringArrayListExtra(
												"extra_industry_list",
												industryCodeList);

								intent.putExtra("extra_type", 0);

								startActivity(intent);
							}
						})
				.setButtonTextColor(
						getResources()
								.getColor(R.color.trend_name_color))
				.setNegativeButton(R.string.text_take_dialog_title_2, DialogListeners.dismissListener)
				.show();
		loadHotCategories(getCurrentUser().person2ProductCode, false);
	}

	@Override
	protected View getDefaultNetworkErrorEmptyView() {
		View emptyView = super.getDefaultNetworkErrorEmptyView();
		// Bottom padding equal to the collapsed bar height; 0 if hideTopLayout has not run yet.
		emptyView.setPadding(0, 0, 0, topViewHeight);
		return emptyView;
	}

	@Override
	public Activity getMainActivity() {
		// When hosted inside a parent activity, dialogs, new screens and tracking use that parent.
		return getParent() != null ? getParent() : this;
	}

	@Override
	public void loadData(boolean isRefresh) {
		// Base-class paging entry point; refresh or next page always uses the filter currently
		// selected.
		loadPurchaseList(isRefresh, currentIndustryArray);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// The layout is set before the base onCreate because the injected view fields are read
		// right after it.
		super.setContentView(R.layout.take_business_list);
		super.onCreate(savedInstanceState);
		
		mainLayout.setOnClickListener(chooseClickListener);
		purchaseAdapter = new PurchaseAdapter(this, this.getListView());
		setListAdapter(purchaseAdapter);

		getListView().setOnItemClickListener(this.getActivityHelper().purchaseItemClickListener);
		getListView().setOnTouchListener(topViewTouchListener);

		setOnScrollListener(new ScrollListener(this, publishPurchaseView));

		// Seeds both the filter and the picker's preselection from the stored main industries; a
		// null result becomes an empty array.
		myIndustryArray = this.getCurrentUser().getMajorBusinessCodes();
		if (myIndustryArray == null) {
			myIndustryArray = new JSONArray();

		}
		currentIndustryArray = myIndustryArray;
		for (int i = 0; i < myIndustryArray.length(); i++) {
			String tag = myIndustryArray.optString(i);
			industryCodeList.add(tag);
		}
		if (myIndustryArray.length() != 0) {
			mainText.setText(ProductIndustryConstantNew
					.getCodesName(myIndustryArray));
			mainText.setTextColor(Color.BLACK);
			// The first main industry's parent code chooses the category pool for the default hot
			// tags; an unknown code shows the setup dialog instead.
			final IndustryUniteCodeNew industryCodeNew = ProductIndustryConstantNew
					.getIndustryUniteCode(industryCodeList.get(0));
			if (industryCodeNew != null) {
				loadHotCategories(industryCodeNew.parentIUCode, false);
				topTagView
						.setSelectUiMainSales(getString(R.string.text_my_business));
			} else {
				showMajorBusinessDialog();
			}
		} else {
			showMajorBusinessDialog();
		}

		publishPurchaseView.setOnClickListener(publishClickListener);
	
		// Collapses the tag bar at start-up, which also records topViewHeight.
		hideTopLayout();

		// The tip is hidden at once and handed to DialogListeners.showDelayed.
		publishTipsView.setVisibility(View.GONE);
		DialogListeners.showDelayed(publishTipsView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onEventMainThread(PurchaseBidEvent event) {
		if (event == null) {
			return;
		}

		// Updates the bid count in place for the matching purchase id and redraws visible rows; no
		// reload.
		for (PurchaseAdapterBean purchaseAdapterBean : purchaseAdapter.getData()) {
			if (purchaseAdapterBean.mId == event.purchaseId) {
				purchaseAdapterBean.mBidSum = event.bidSum;
				getListView().invalidateViews();
			}
		}

	}

	public void onEventMainThread(IndustryChangeEvent event) {
		if (event == null) {
			return;
		}
		// Type 0 replaces the main industries, type 1 selects one hot tag; other types are
		// ignored.
		if (event.type == 0) {// 更新我的主营
			// The old list is cleared before being replaced by the event's list; the new list may
			// be null, which the next check allows for.
			this.industryCodeList.clear();
			this.industryCodeList = event.industryCodes;
			myIndustryArray = new JSONArray();

			if (industryCodeList != null && industryCodeList.size() > 0) {
				for (String tag : industryCodeList) {
					myIndustryArray.put(tag);
				}
				mainText.setText(ProductIndustryConstantNew
						.getCodesName(myIndustryArray));
				mainText.setTextColor(Color.BLACK);
				// Passing true rebuilds the hot tags from the new main industry's category, then
				// they are saved.
				loadHotCategories(ProductIndustryConstantNew
						.getIndustryUniteCode(industryCodeList.get(0)).parentIUCode, true);
				saveHotCategories();
				topTagView.setSelectUiMainSales(getString(R.string.text_my_business));
			} else {
				mainText.setText(R.string.text_me_activity_job_not_write);
				mainText.setTextColor(Color.GRAY);
				ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(
						getMainActivity())
						.setTitle(R.string.text_take_dialog_title)
						.setPositiveButton(R.string.text_take_dialog_title_1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										Intent intent = new Intent(
												TakeBusinessListActivity.this,
												BusinessChooseActivity.class);
										intent
												.putExtra(
														"extra_single_choose",
														false);
										intent
												.putStringArrayListExtra(
														"extra_industry_list",
														industryCodeList);
										intent
												.putExtra(
														"extra_type",
														0);
										startActivity(intent);
									}
								})
						.setButtonTextColor(
								getResources()
										.getColor(R.color.reg_trend_name_color))
						.setNegativeButton(R.string.text_take_dialog_title_2, DialogListeners.dismissListener);

				dialog.show();
				// Buttons 1 and 2 are made non-focusable once the dialog is shown.
				dialog
						.getButton(1)
						.setFocusable(false);
				dialog
						.getButton(2)
						.setFocusable(false);
				myIndustryArray = new JSONArray();
				topTagView.setSelectUiMainSales("");
			}
			// The new main industries are sent to the server, used as the filter, reloaded from
			// the first page and stored on the local user, including an empty array when none are
			// set.
			getAppService().updateMajorBusiness(myIndustryArray.toString(), null);
			currentIndustryArray = myIndustryArray;

			loadPurchaseList(true, currentIndustryArray);
			getCurrentUser().majorBusiness = myIndustryArray.toString();
			getCurrentUser().save();
		} else if (event.type == 1) {// 更新其他带业务吗的列表

			String industryCode = event.industryCode;
			IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew
					.getIndustryUniteCode(industryCode);

			if (industryUniteCode != null) {
				// Moves the chosen code to the front, removing any earlier copy; breaking right
				// after remove avoids iterating a changed list.
				for (String exitedCode : hotIndustryList) {
					if (exitedCode.equals(industryCode)) {
						hotIndustryList.remove(exitedCode);
						break;
					}
				}

				hotIndustryList.add(0, industryCode);
				JSONArray hotIndustryArray = new JSONArray();
				for (int i = 0; i < hotIndustryList.size(); i++) {
					hotIndustryArray.put(hotIndustryList.get(i));
					// The break runs once the array holds 6 codes, so at most 6 hot tags are kept
					// and shown.
					if (hotIndustryArray.length() > 5) {
						break;
					}
				}
				// The local array shadows the field above; it is assigned here so
				// saveHotCategories persists the reordered tags.
				this.hotIndustryArray = hotIndustryArray;

				JSONArray industryCodeArray = new JSONArray();
				industryCodeArray.put(industryCode);
				currentIndustryArray = industryCodeArray;
				loadPurchaseList(true, currentIndustryArray);
				ArrayList<IndustryUniteCodeNew> tempHotIndustryList = ProductIndustryConstantNew
						.getIndustryUniteCodeNews(hotIndustryArray);

				topTagView.addMainSalesData(tempHotIndustryList, tagClickListener);
				saveHotCategories();
				topTagView.setSelectUiMainSales(industryUniteCode.name);
			}
		}
	}
}
