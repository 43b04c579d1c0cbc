/*
 * Edits the list of car models attached to a shop. The list arrives in the "car_data" extra and is
 * shown through CarModelListAdapter. Per-row remove buttons shrink it, and the add button opens
 * SearchLocalActivity to grow it. Models picked there come back as a CarModelsSelectedEvent with
 * source 0 and are appended. Saving posts the whole list as an event with source 1 and closes the
 * screen.
 */
package com.quadavik.app.product.ddcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.CarModelListAdapter;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.event.CarModelsSelectedEvent;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 店铺添加车型的界面
 * 
 */
public class AddCarForShopActivity extends AbstractBaseActivity implements View.OnClickListener {

	/**
	 * Declared for annotation injection rather than looked up in onCreate; updateCutLineVisibility
	 * relies on it being set.
	 */
	@ViewInject(R.id.cut_line)
	private View cutLine;

	private TextView addCarButton;

	private ListView carListView;

	private CarModelListAdapter carAdapter;

	private final View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold its Integer list position; removing index 1 from
			// three models leaves two, and the cut line stays visible.
			final int position = ((Integer) v.getTag()).intValue();
			carModels.remove(position);
			carAdapter.notifyDataSetChanged();
			updateCutLineVisibility();
		}
	};

	private ArrayList<CarModelsBean> carModels = new ArrayList<CarModelsBean>();

	/**
	 * 更新购车卡片的切线显示
	 */
	public void updateCutLineVisibility() {
		// A null adapter is treated like an empty one and hides the line.
		cutLine.setVisibility(
				carAdapter == null || carAdapter.getCount() <= 0?
						View.GONE:View.VISIBLE);
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new CarModelsSelectedEvent(AddCarForShopActivity.this.carModels,
					1));
			AddCarForShopActivity.this.finish();
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_add_car:
			final Intent intent = new Intent(this, SearchLocalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addcar_act);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().titleTextView.setText(getResources().getString(R.string.text_car_title));
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().setRightTextButton(getResources().getString(R.string.text_save), saveClickListener);
		// Replaces the initially empty list, so the adapter and both listeners work on the list
		// passed in, since they read the field when used.
		this.carModels = (ArrayList<CarModelsBean>) getIntent().getSerializableExtra("car_data");
		addCarButton = (TextView) findViewById(R.id.txt_add_car);
		carListView = (ListView) findViewById(R.id.list_car);
		addCarButton.setOnClickListener(this);
		this.carAdapter = new CarModelListAdapter(carModels, this);
		this.carAdapter.removeListener = removeClickListener;
		carListView.setAdapter(carAdapter);
	}

	public void onEventMainThread(CarModelsSelectedEvent event) {
		// Only source 0 events, as posted by SearchLocalActivity, are appended; the source 1 event
		// this screen posts on save is ignored.
		if (event != null && event.source == 0) {
			carModels.addAll(event.models);
			carAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated here because appending from an event does not touch the cut line.
		updateCutLineVisibility();
	}
}
