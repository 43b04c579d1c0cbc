/*
 * Shows the result screen after an order is submitted, filled from an order bean and an optional
 * store bean passed in the Intent. onCreate restyles the header, icon and tips in custom app mode,
 * binds the views, and fills in the order code and time when the order bean is present. The
 * store's logo, name, address and phone are then set through updateSuccessInfo, which posts the
 * work to mHandler. The detail button logs an analytics event and opens OrderDetailActivity for
 * the order as buyer.
 */
package main.com.jiutong.order_lib.activity.shopping_cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;
import main.com.jiutong.order_lib.adapter.bean.OrderStoreBean;
import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.util.OrderImageLoader;

/**
 * 订单提交成功Activity
 */
public class OrderSubmitSuccessActivity extends AbstractBaseActivity {
	/**订单编号*/
	private TextView orderIdText;
	/**下单时间*/
	private TextView orderTimeText;
	/**店铺Logo*/
	private SimpleDraweeView productImage;
	private TextView nameText;
	/**店铺地址*/
	private TextView addressText;
	/**店铺名称, 联系电话*/
	private TextView stallsTitleText, telText;
	
	@ViewInject(R.id.head_layout)
	private View headLayout;
	/**卖家信息布局*/
	@ViewInject(R.id.saler_info)
	private View salerInfoLayout;
	/**成功图标*/
	@ViewInject(R.id.image_success)
	private ImageView successImage;
	/**提交成功提示文本1*/
	@ViewInject(R.id.text_success_tips_1)
	private TextView successTips1;
	/**提交成功提示文本2*/
	@ViewInject(R.id.text_success_tips_2)
	private TextView successTips2;
	
	@ViewInject(R.id.item_split_empty)
	private View splitEmpty;
	
	@ViewInject(R.id.button_open_order_detail)
	private Button openDetailButton;
	
	@ViewInject(R.id.layout_title)
	private View titleLayout;
	
	/**
	 * Order read from extra_stringOrderBean. When it is null, the order and store fields are left
	 * unfilled.
	 */
	private ShoppingCartProductBean order;
	
	private OrderStoreBean store;

	/**
	 * Opens the detail screen with orderId as a string under order_key and buyer set to true,
	 * reading orderId from the bean received in onCreate.
	 */
	private View.OnClickListener viewDetailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EventTracker.onEvent(getMainActivity(), "PaySuccess_ViewDetailsClick_V180", "支付成功_点击查看订单");
			
			Log.i("ZB", "orderId-" + String.valueOf(order.orderId));
			Intent intent = new Intent();
    		intent.setClass(OrderSubmitSuccessActivity.this, OrderDetailActivity.class);
    		intent.putExtra("order_key", String.valueOf(order.orderId));
    		intent.putExtra("buyer", true);
    		startActivity(intent);
		}
	};

	/**
	 * Sets the store logo and texts in one Runnable posted to mHandler. The address line joins the
	 * province-city-area name for areaId with the street address.
	 */
	private void updateSuccessInfo(final String logo,final String name,final int areaId,final String storeAddress,final String storeName,final String userAccount) {
		mHandler.post(new Runnable() {
			public void run() {
				OrderImageLoader.displayImage(productImage, logo, 120, 120);
				nameText.setText(name);
				addressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(areaId) + storeAddress);
				stallsTitleText.setText(storeName);
				telText.setText("联系电话:  " + userAccount);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_submit_success);
		super.onCreate(savedInstanceState);
		
		order = (ShoppingCartProductBean) getIntent().getSerializableExtra("extra_stringOrderBean");
		// The empty divider is hidden by default and shown again only in custom app mode.
		splitEmpty.setVisibility(View.GONE);
		
		// Custom app mode uses a white header, hides the seller info and title rows, and swaps in
		// its own icon, tip texts and colors.
		if (ServiceManager.isCustomAppMode()) {
			if (headLayout != null) {
				headLayout.setBackgroundResource(R.color.white);
			}
			if (salerInfoLayout != null) {
				salerInfoLayout.setVisibility(View.GONE);
			}
			successImage.setImageResource(R.drawable.ic_apply);
			successTips1.setText(R.string.order_submit_success_tips1);
			successTips1.setTextColor(getResources().getColor(R.color.rmt_order_submit_success_tips_text_color));
			successTips2.setText(R.string.order_submit_success_tips2);
			successTips2.setTextColor(getResources().getColor(R.color.rmt_order_submit_success_tips_text_color));
			
			splitEmpty.setVisibility(View.VISIBLE);
			openDetailButton.setTextColor(getResources().getColor(R.color.rmt_blue_text_color));
			
			titleLayout.setVisibility(View.GONE);
		}
		
		getNavigationBarHelper().initDefaultLeftButton();
		
		getNavigationBarHelper().titleText.setText(R.string.text_product_submit_order_success);
		if (getNavigationBarHelper().rightButton != null) {
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}

		// These views are looked up by id rather than injected, and they must be bound before
		// updateSuccessInfo's Runnable runs.
		orderIdText = (TextView) findViewById(R.id.text_order_id);
		orderTimeText = (TextView) findViewById(R.id.text_order_time);
		productImage = (SimpleDraweeView) findViewById(R.id.image);
		nameText = (TextView) findViewById(R.id.text_name);
		addressText = (TextView) findViewById(R.id.text_address);
		stallsTitleText = (TextView) findViewById(R.id.text_stalls_title);
		telText = (TextView) findViewById(R.id.text_tel);
		
		openDetailButton.setOnClickListener(viewDetailClickListener);
		
		if (order != null) {
			orderIdText.setText("订单编号:  " + order.orderCode);
			orderTimeText.setText("下单时间:  " + order.orderTime);
			// The store bean is read only when an order bean exists. Without it, the seller card
			// keeps its layout defaults.
			store = (OrderStoreBean) getIntent().getSerializableExtra("extra_stringOrderStoretBean");
			if (store != null) {
				updateSuccessInfo(store.logo, store.name, store.areaID, store.storeAddress, store.storeName, store.userAccount);
			}
		}
		
	}
}
