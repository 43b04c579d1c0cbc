/*
 * Shows the brands of one vehicle code in a grid and reports the user's pick. onCreate reads the
 * launch extras and starts the background load through loadBrandsAsync, with itself as callback. A
 * tap posts a BrandSelectedEvent with the brand's id and name, then closes the screen. When
 * "is_all_car" is 1, the grid is hidden and a single "any" row is shown instead, which posts an
 * all-brands event.
 */
package com.quadavik.app.product.ddcar;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.BrandListAdapter;
import com.quadavik.app.product.ddcar.adapterbean.BrandSortEntityBean;
import com.quadavik.app.product.ddcar.event.BrandSelectedEvent;

import java.util.ArrayList;

public class BrandSearchActivity extends BrandSearchPresenter implements BrandListCallback {

	/** 在主线程刷新品牌列表 */
	@Override
	public void onBrandsLoaded(final ArrayList<BrandSortEntityBean> brands) {
		// Called from the loader thread, so the adapter is touched only inside the posted
		// runnable, which also removes the loading message shown in onCreate.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				brandAdapter.setBrands(brands);
				brandAdapter.notifyDataSetChanged();
				getActivityHelper().dismissLoadingDialog();
			}
		});

	}

	/** 加载品牌 */
	@Override
	public void onLoadRequested(boolean isRefresh) {
		notifyLaunchDataCompleted(true, true);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.brand_search);
		super.onCreate(savedInstanceState);
		getActivityHelper().showLoadingMessage(getResources().getString(R.string.text_loading));
		setupNavigationBar();
		readIntentExtras();
		localAnyLayout = (LinearLayout) findViewById(R.id.local_any);
		
		brandComparator = new BrandNameComparator();
		dataContainer = (FrameLayout) findViewById(R.id.data);

		getGridView().setOnItemClickListener(this);
		
		loadBrandsAsync(this);
		brandAdapter = new BrandListAdapter(this);

		getGridView().setAdapter(brandAdapter);
		
		if (isAllCar == 1) {
			dataContainer.setVisibility(View.GONE);
			localAnyLayout.setVisibility(View.VISIBLE);
			localAnyLayout.setOnClickListener(finishClickListener);
		} else {
			dataContainer.setVisibility(View.VISIBLE);
			localAnyLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// brandList is the same sorted list handed to the adapter, so the grid position indexes it
		// directly.
		EventBus.getDefault().post(new BrandSelectedEvent(brandList.get(position).brandId, brandList.get(position).brandName));
		finish();
	}
}
