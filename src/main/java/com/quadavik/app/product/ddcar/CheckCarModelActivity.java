/*
 * Shows read-only details for the car models named in the "extra_list" extra. Each name is
 * resolved with CarModelService.getCarModel synchronously during onCreate. The results go into a
 * CarModelCheckAdapter, and the list is made visible. Paging and pull-to-refresh are off, and
 * loadData only reports completion.
 */
package com.quadavik.app.product.ddcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.CarModelCheckAdapter;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.service.CarModelService;
import com.bellatro.client.android.app.AbstractListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看车型信息
 * 
 */
public class CheckCarModelActivity extends AbstractListActivity {

	/**
	 * Final, and filled only by loadCarModels, which onCreate calls once.
	 */
	private final List<CarModelsBean> carModels = new ArrayList<CarModelsBean>();

	private ArrayList<String> extraModelNames;

	CarModelCheckAdapter carModelAdapter;

	private void loadCarModels() {
		// The dialog is shown and dismissed within this one main-thread call, since every lookup
		// below is synchronous.
		getActivityHelper().showLoadingDialog(R.string.text_loading);
		carModelAdapter = new CarModelCheckAdapter(getMainActivity());
		// Requires extraModelNames to be read first, so onCreate fetches the extra before calling
		// this.
		for (final String modelName : extraModelNames) {
			final CarModelsBean carModelsBean = CarModelService.getCarModel(modelName);
			carModels.add(carModelsBean);
		}
		carModelAdapter.setCarModels(carModels, true);
		getListView().setAdapter(carModelAdapter);
		getActivityHelper().dismissLoadingDialog();
		getListView().setVisibility(View.VISIBLE);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 3;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	public void loadData(boolean refreshMode) {
		notifyLaunchDataCompleted(true, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.carmodel_list);
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// 获取展示的车型
		extraModelNames = intent.getStringArrayListExtra("extra_list");
		loadCarModels();
		getNavigationBarHelper().titleTextView.setText(R.string.text_purchase_car_model_info);

		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
	}

}
