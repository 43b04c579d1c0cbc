/*
 * Lists purchase requests for the user's product industry across all cities, loading pages with
 * the create time of the last item received as the cursor. loadData closes any open filter, saves
 * a changed industry to the current user, and then asks the app service for a page. A posted
 * runnable then adds the results to purchaseAdapter. onResume checks a shared-preference flag and,
 * when the industry has changed, reloads the industry from the user and refreshes once.
 */
package com.quadavik.app.timeline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业采购
 */
public class IndustryPurchaseTimeLineActivity
		extends
			AbstractIndustryAndCityNavHeadFilterListActivity {

	/**
	 * Holds the industry code of the last load; loadData compares it with the selected code to
	 * decide whether to save the change to the user.
	 */
	public String industryUniteCode; // 字段用于区别是否为同一个行业
	/**
	 * Paging cursor: the create time of the last purchase received, reset to 0 for a refresh so
	 * the first page is fetched again.
	 */
	private long lastCreateTime;
	private PurchaseListAdapter purchaseAdapter;
	/**
	 * Read inside the posted runnable, so the refresh flag of the latest request decides whether
	 * old items are cleared.
	 */
	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout must be set before super.onCreate, which works with the views it contains.
		super.setContentView(R.layout.purchase_industry);
		super.onCreate(savedInstanceState);
		
		// 初始化导航头字段
		getNavigationBarHelper().init();
		getNavigationBarHelper().leftButton.setVisibility(View.GONE);
		
		getNavigationBarHelper().titleView.setVisibility(View.GONE);

		// 设置行业地区参数
		selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);
		// An empty city code means all cities, while the city header shows the matching "all
		// cities" text.
		cityCode = "";
		cityNavHead.setCity(getString(R.string.text_all_city));

		// 设置行业
		if (selectedIndustry != null) {
			industryUniteCode = selectedIndustry.iuCode;
			industryNavHead.setIndustry(industryUniteCode, selectedIndustry.name);
			industryFilterView.setIndustryPosition(selectedIndustry);
		}

		purchaseAdapter = new PurchaseListAdapter(this,getListView());
		setListAdapter(purchaseAdapter);

		// 列表
		getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);

	}

	@Override
	public void loadData(boolean refresh) {
		if(industryFilterView.isShown()){
			industryFilterView.hide();
		}
		if(cityFilterView.isShown()){
			cityFilterView.dismiss();
		}
		isRefreshing = refresh;
		if(isRefreshing){
			lastCreateTime = 0;
		}
		
		prepareForLaunchData(isRefreshing);
		getPage(isRefreshing);
		// The "all cities" label is never sent as a city code; it is turned back into the empty
		// code.
		if (cityCode.equals(getString(R.string.text_all_city))) {
			cityCode = "";
		}
		
		String iucode = selectedIndustry != null ? selectedIndustry.iuCode : "";
		if(!iucode.equals(industryUniteCode)){
			// Only a real change in industry is saved to the user's profile, so repeated loads of
			// the same industry do not save again.
			getCurrentUser()._myProductLastestIndustryUnionCode = iucode;
			getCurrentUser().save();
			industryUniteCode = iucode;
		}
		
		getAppService().getIndustryPurchases(selectedIndustry != null ? selectedIndustry.iuCode : "", cityCode, lastCreateTime,
				new ApiCallback() {

			final ArrayList<PurchaseAdapterBean> purchaseList = new ArrayList<PurchaseAdapterBean>();

			public void handleResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo) throws Exception {
				final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

				JSONArray itemJSONArray = JSONUtils.getJSONArray(result, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);

				JSONUtils.getLong(result, "CurrentTime", -1);

				purchaseList.clear();
				purchaseList.addAll(PurchaseAdapterBean.fromJSONArray(itemJSONArray, 2));

				// An empty page leaves the cursor as it was, so the next request asks from the
				// same point.
				if (!purchaseList.isEmpty()) {
					lastCreateTime = purchaseList.get(purchaseList.size() - 1).mCreateTime;
				}
				// 重新设置数据
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						// 清空原数据
						if (isRefreshing) {
							// Old rows are cleared only here, on the handler, so the adapter is
							// never empty while a refresh is still waiting for its reply.
							purchaseAdapter.clearItems();
						}

						purchaseAdapter.addItems(purchaseList);
						purchaseAdapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(isRefreshing, purchaseList.isEmpty());

						getMessageCentre().updateRefreshTimestamp(0);

					}
				});

			}
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
				handleResponse((JSONObject) o, requestInfo);
			}
		});
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_purchase_list_empty);
	}

	/**
	 * 是否启用行业筛选功能
	 */
	@Override
	protected boolean isIndustryFilterEnabled() {
		return false;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(industryFilterView.isShown()){
			industryFilterView.hide();
		}
		if(cityFilterView.isShown()){
			cityFilterView.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sharedPreferences = getMainActivity().getSharedPreferences("com_industry_android_" + getCurrentUser().uid, 32768);
		boolean mIsIndustryChange = sharedPreferences.getBoolean("industrypurchasetimelineactivity_is_industry_change", false);
		// The flag is set outside this screen; it is cleared below once it has been handled, so
		// each change causes only one refresh.
		if (mIsIndustryChange == true) {//行业变化
			// 设置行业地区参数
			selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);
			if (selectedIndustry == null) {
				selectedIndustry = getCurrentUser().getProductIndustryUniteCode();
			}
			getCurrentUser()._myProductLastestIndustryUnionCode = selectedIndustry.iuCode;
			getCurrentUser().save();
			
			if (selectedIndustry != null) {
				industryUniteCode = selectedIndustry.iuCode;
				industryNavHead.setIndustry(industryUniteCode, selectedIndustry.name);
				industryFilterView.setIndustryPosition(selectedIndustry);
			}
			postRefresh();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("industrypurchasetimelineactivity_is_industry_change", false);
			// commit writes the cleared flag at once, so the next onResume sees false.
			editor.commit();
		}
	}
}
