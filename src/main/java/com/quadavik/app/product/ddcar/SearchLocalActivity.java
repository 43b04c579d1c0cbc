/*
 * Keyword search over car models with multi-select, returning the chosen models to
 * AddCarForShopActivity. The search button resets pageIndex and replaces the results with a fresh
 * query. loadData bumps pageIndex and appends the next batch. The OK button posts the adapter's
 * selected models as a CarModelsSelectedEvent with source 0, the value the shop screen accepts,
 * then closes.
 */
package com.quadavik.app.product.ddcar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.SelectableCarModelAdapter;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.event.CarModelsSelectedEvent;
import com.quadavik.app.product.ddcar.service.CarModelService;
import com.quadavik.app.product.ddcar.widget.ClearEditText;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchLocalActivity extends AbstractListActivity implements View.OnClickListener {
	private ClearEditText searchInput;
	private SelectableCarModelAdapter resultAdapter;
	/**
	 * Owned here and handed to the adapter by reference; searches clear it and loadData appends to
	 * it.
	 */
	private List<Object> results = new ArrayList<Object>();
	private TextView searchButton;
	private int pageIndex=0;
	
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new CarModelsSelectedEvent(SearchLocalActivity.this.resultAdapter.getSelectedModels(),
					0));
			SearchLocalActivity.this.finish();
		}
	};
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	public void loadData(boolean refreshMode) {
		// Incremented before querying, so the first call after a search has reset it to 0 passes 1
		// and a third argument of 20.
		pageIndex+=1;
		final String condition = searchInput.getText().toString().trim();
		results.addAll(CarModelService.searchCarModels(condition, 20, pageIndex*20));
		resultAdapter.setResults(results, true);
		resultAdapter.notifyDataSetChanged();
		notifyLaunchDataCompleted(refreshMode, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// A blank or all-space keyword is rejected with a toast and leaves the current results
			// untouched.
			if(StringUtils.isNotEmpty(searchInput.getText().toString().trim())){
				pageIndex = 0;
				searchCarModels(pageIndex);
			}else{
				Toast.makeText(this, R.string.text_search_purchase, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_local);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().setupBackButton();
		initViews();
		getNavigationBarHelper().setRightTextButton(getResources().getString(R.string.text_ok), confirmClickListener);
		getNavigationBarHelper().titleTextView.setText(getResources().getString(R.string.text_purchase_car_model_info));
		searchInput.setHint(getResources().getString(R.string.text_keyword_hint_car));
	}


	private void initViews() {
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchInput = (ClearEditText) findViewById(R.id.search_layout_hint_text);

		resultAdapter = new SelectableCarModelAdapter(this);
		getListView().setAdapter(resultAdapter);
		resultAdapter.setResults(results, true);
		searchButton.setOnClickListener(this);
		getListView().setAdapter(resultAdapter);
	}

	/**
	 * 搜索购车数据
	 */
	private void searchCarModels(int page) {
		// Results are cleared before the query, so an empty answer leaves the backing list with no
		// rows and only the toast explains it.
		results.clear();
		final String condition = searchInput.getText().toString().trim();
		// The page value goes in as the third argument; from the search button it is always 0.
		List<CarModelsBean> data = CarModelService.searchCarModels(condition, 20, page);
		if (data == null || data.size() == 0) {
			
			getActivityHelper().showToastMessage(R.string.text_search_purchase_list_is_empty);
		} else {
			results.addAll(data);
			resultAdapter.setResults(results, true);
			resultAdapter.notifyDataSetChanged();
			
		}
	}
}
