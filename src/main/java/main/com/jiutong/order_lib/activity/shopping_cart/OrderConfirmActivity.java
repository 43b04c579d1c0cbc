/*
 * Shows an order confirmation screen for products grouped by store, lets the user pick a shipping
 * address, collects a note per store and hands the order to OrderPayment. onCreate reads the
 * store-to-products map, the shopping-cart flag and a postage value from the Intent. It then
 * starts loading addresses and renders one store card per map entry, adding to the shared total
 * and postageTotal fields. The submit button copies each store's note onto that store's products,
 * then either checks for a pay password (custom app mode) or starts payment directly. Payment
 * results come back through onActivityResult and the event-bus handlers, which all forward to the
 * same payHelper.
 */
package main.com.jiutong.order_lib.activity.shopping_cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.event.PayResultEvent;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;
import main.com.jiutong.order_lib.adapter.bean.RecepientAdapterBean;
import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.event.OrderPayEvent;
import main.com.jiutong.order_lib.event.SelectAddressEvent;
import main.com.jiutong.order_lib.util.OrderImageLoader;
import main.com.jiutong.order_lib.payment.OrderPayment;

public class OrderConfirmActivity extends AbstractBaseActivity {

	private TextView nameTelText, addressText, tipsText, totalBottomText;
	@ViewInject(R.id.layout_cut_line)
	private View cutLine;
	private ViewGroup storeContainer;
	
	/**
	 * Order total (goods plus postage over all stores) and postage total; renderStores accumulates
	 * them from 0 and startPayment passes them to OrderPayment.
	 */
	private double total, postageTotal;
	
	/**
	 * Postage from the Intent. When the order does not come from the shopping cart, renderStores
	 * uses it in place of each store's summed per-product postage.
	 */
	private int postage;
	
	private boolean isFromShoppingCart = false;
	
	private OrderPayment payHelper;
	
	//产品列表,key store_id; value productlist
	private HashMap<Long, ArrayList<ShoppingCartProductBean>> storeProducts = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
	
	//店铺留言
	private ArrayList<EditText> memoInputs = new ArrayList<EditText>();
	
	/**
	 * Currently chosen receiver. It is null until the addresses load or the user picks one, and
	 * submit refuses to go on while it is null.
	 */
	private RecepientAdapterBean recepient;
	
	//收货地址
	private ArrayList<RecepientAdapterBean> recepients = new ArrayList<RecepientAdapterBean>();
	
	/**
	 * checkPayPassword runs startPayment when a pay password exists and otherwise asks the user to
	 * set one. Choosing to set it opens PasswordActivity with request code 3, and onActivityResult
	 * resumes payment when that screen reports success.
	 */
	private void ensurePayPassword() {
		getActivityHelper().checkPayPassword(true, new Runnable() {
			public void run() {
				startPayment();
			}
		}, new Runnable() {
			public void run() {
				ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(getMainActivity())
						.setMessage(R.string.isSettingPayPassword)
						.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getMainActivity(), PasswordActivity.class);
								startActivityForResult(intent, 3);
								dialog.dismiss();
							}
						})
						.setNegativeButton(null, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setButtonTextColor(getResources().getColor(R.color.rmt_trend_name_color));
				// Tapping outside can't close the dialog, so the user must choose either to set a
				// password or to cancel.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}
	
	/**
	 * Opens the receiver list. The chosen address arrives later as a SelectAddressEvent, not as an
	 * activity result.
	 */
	private View.OnClickListener addressClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderConfirmActivity.this, OrderRecepientListActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recepient == null) {
				getActivityHelper().showToast(R.string.text_order_please_input_receiver_info);
			} else {
				// Each memo field carries its store id as a tag, set in renderStores. Its trimmed
				// text is written to storeMemo on every product with that store id in any map
				// entry, so OrderPayment receives the notes with the products.
				for (EditText memoInput : memoInputs) {
					Long storeId = (Long) memoInput.getTag(R.id.tag_id);
					String memo = memoInput.getText().toString().trim();
					for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProducts.entrySet()) {
						for (ShoppingCartProductBean proBean : entry.getValue()) {
							if (proBean.storeId == storeId.longValue()) {
								proBean.storeMemo = memo;
							}
						}
					}
				}
				// In custom app mode a pay password must exist before payment starts.
				if (ServiceManager.isCustomAppMode()) {
					ensurePayPassword();
				}else {
					startPayment();
				}
			}
		}
	};
	
	/**
	 * Falls back to the first loaded address when none is selected yet. With a null or empty list
	 * it hides the name and address rows and shows the prompt to enter receiver info.
	 */
	Runnable updateAddressRunnable = new Runnable() {
		@Override
		public void run() {
			if (recepients != null && (!recepients.isEmpty())) {
				if (recepient == null) {
					recepient = recepients.get(0);
				}
				tipsText.setText(R.string.text_order_confrim_receiver);
				nameTelText.setText(recepient.name + "  " + recepient.mobile);
				addressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(recepient.areaID) + recepient.detail);
				
				nameTelText.setVisibility(View.VISIBLE);
				addressText.setVisibility(View.VISIBLE);
			} else {
				tipsText.setText(R.string.text_order_please_input_receiver_info);
				nameTelText.setVisibility(View.GONE);
				addressText.setVisibility(View.GONE);
			}
		}
	};
	
	private void loadRecepients() {
		getActivityHelper().showLoadingDialog();
		getAppService().getRecepientList(new ApiCallback<ImResponse>() {
			@Override
			public void onFinish(ImResponse response, ServiceCallback.RequestInfo requestInfo) throws Exception {
				getActivityHelper().dismissLoadingDialog();
				recepients = RecepientAdapterBean.convertData(response.data);
				// The address display is refreshed by posting updateAddressRunnable to mHandler,
				// not inside the callback itself.
				mHandler.post(updateAddressRunnable);
			}
			
			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			};
		});
	}
	
	/**
	 * Builds one store card per map entry with one product row per product, summing quantities and
	 * amounts. Example: products 2×10.0 and 1×5.0 with postage 3 and 4 give an amount of 25.0.
	 * From the cart, store postage is 7 and the card shows 32.0; otherwise postage is the Intent
	 * value, say 6, giving 31.0. total gains amount plus store postage and postageTotal gains the
	 * store postage.
	 */
	private void renderStores() {
		getActivityHelper().showProgressDialog(getResources().getString(R.string.text_loading));
		if (storeProducts != null) {
			Iterator it = storeProducts.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Long, ArrayList<ShoppingCartProductBean>> storeProductEntry = (Map.Entry<Long, ArrayList<ShoppingCartProductBean>>) it.next();
				ArrayList<ShoppingCartProductBean> productList = storeProductEntry.getValue();
				// A null or empty product list ends rendering at once, so later stores are not
				// drawn and the bottom total is not set.
				if (productList == null || productList.isEmpty()) {
					return;
				}
				final ShoppingCartProductBean firstProduct = productList.get(0);
				ViewGroup storeItem = (ViewGroup)getLayoutInflater().inflate(R.layout.order_confirm_store_item, null);
				// Custom app mode hides the discount and pay-way row when the layout has one.
				if (ServiceManager.isCustomAppMode()) {
					View discountPayline = storeItem.findViewById(R.id.discount_and_payway_layout);
					if (discountPayline != null) {
						discountPayline.setVisibility(View.GONE);
					}
				}
				
				LinearLayout pingtuanDescLayout = (LinearLayout)storeItem.findViewById(R.id.oreder_confirm_pingtuan_desc_layout);
				pingtuanDescLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getMainActivity(),WebContentActivity.class);
						intent.putExtra("extra_labelTitle","拼团活动说明");
						intent.putExtra("extra_url", ServiceManager.baseUrl + "/h5/service/s4.jsp");
						startActivity(intent);
					}
				});
				
				TextView storeNameText = (TextView)storeItem.findViewById(R.id.text_store_name);
				ViewGroup productContainer = (ViewGroup)storeItem.findViewById(R.id.view_product);
				TextView quantityText = (TextView)storeItem.findViewById(R.id.text_quantity);
				TextView totalText = (TextView)storeItem.findViewById(R.id.text_total);
				EditText memoInput = (EditText)storeItem.findViewById(R.id.input_memo);
				
				// The tag ties this note field to its store, so submit can copy the note onto that
				// store's products.
				memoInput.setTag(R.id.tag_id, firstProduct.storeId);
				memoInputs.add(memoInput);
				
				storeNameText.setText(firstProduct.storeName);
				
				//产品总数
				int quantityCount = 0;
				//产品总价格
				double amountCount = 0.0;
				//邮费
				double postageCount = 0.0;
				
				for (int i = 0; i < productList.size(); i++) {
					ShoppingCartProductBean product = productList.get(i);
					View productView = LayoutInflater.from(this).inflate(R.layout.order_confirm_product_item, null);
					SimpleDraweeView image = (SimpleDraweeView)productView.findViewById(R.id.image);
					TextView nameText = (TextView)productView.findViewById(R.id.text_name);
					TextView specText = (TextView)productView.findViewById(R.id.text_spec);
					TextView priceText = (TextView)productView.findViewById(R.id.text_price);
					TextView quantityTextInfo = (TextView)productView.findViewById(R.id.text_quantity);
					ImageView pingtuanTag = (ImageView)productView.findViewById(R.id.pingtuan_tag_order);
					
					//设置图片
					OrderImageLoader.displayImage(image, product.productPic, 120, 120);
					//产品名称
					nameText.setText(product.productName);
					//产品规格
					specText.setText("规格：" + product.getProductSpecName());
					specText.setVisibility(StringUtils.isEmpty(product.getProductSpecName()) ? View.INVISIBLE : View.VISIBLE);
					//产品数量
					quantityTextInfo.setText("x" + product.orderQuantity);
					//产品价格
					priceText.setText(NumberUtils.toCommonPriceStyle(product.productPrice,product.productUnit));
					
					quantityCount = quantityCount + product.orderQuantity;
					amountCount = amountCount + product.orderQuantity * product.productPrice;
					total = total + product.orderQuantity * product.productPrice;
					postageCount = postageCount + product.productPostage;
					
					// Each product overwrites the group-buy description row's visibility, so the
					// row ends up visible only if the last product in the list has topicId > 0.
					if (product.topicId > 0) {
						pingtuanTag.setVisibility(View.VISIBLE);
						pingtuanDescLayout.setVisibility(View.VISIBLE);
					}else {
						pingtuanTag.setVisibility(View.GONE);
						pingtuanDescLayout.setVisibility(View.GONE);
					}
					
					productContainer.addView(productView);
				}
				
				//邮费
				TextView postageText = (TextView)storeItem.findViewById(R.id.text_postage);
				if (!isFromShoppingCart) {
					postageCount = postage;
				}
				postageText.setText(NumberUtils.toThousandSymbolString(postageCount));
				
				double totalCount = amountCount + postageCount;
				
				
				postageTotal = postageTotal + postageCount;
				total = total + postageCount;
				
				// Quantity hidden mode hides the item count line entirely.
				if (ServiceManager.isQuantityHiddenMode()) {
					quantityText.setVisibility(View.GONE);
				}else {
					quantityText.setText("共" + quantityCount + "件商品");
				}
				totalText.setText(NumberUtils.toThousandSymbolString(totalCount));
				
				storeContainer.addView(storeItem);
			}
			totalBottomText.setText(NumberUtils.toThousandSymbolString(total));
			getActivityHelper().dismissLoadingDialog();
		} 
	}

	/**
	 * 开始支付
	 */
	public void startPayment() {
		if (payHelper == null) {
			// Built with the current receiver and totals. A later address change clears the
			// helper so the next call rebuilds it. recepient is non-null here because submit checks
			// it first.
			payHelper = new OrderPayment(OrderConfirmActivity.this, recepient.recepientID, total, postageTotal, 0, storeProducts);
			payHelper.setFromShoppingCart(isFromShoppingCart);
		}
		// A non-zero current app id sets pay options, with MultiAppConfigInfo.WXPayEnable as the
		// middle flag.
		if (App20Utils.getCurrentAppId() != 0) {
			payHelper.setPayOptions(true, MultiAppConfigInfo.WXPayEnable,true);
		}
		payHelper.startPay();
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the password screen, and payment restarts only when it returns
		// setting_pwd_is_success as true.
		if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
			boolean isSuccessPwd = data.getBooleanExtra("setting_pwd_is_success",false);
			if (isSuccessPwd) {
				startPayment();
			}
		}
		// Every result, the password one included, is also given to payHelper once it exists, so
		// the payment flow can read its own returns.
		if (payHelper != null) {
			payHelper.handlePayResult(data);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_confirm);
		super.onCreate(savedInstanceState);
		
		storeProducts = (HashMap<Long, ArrayList<ShoppingCartProductBean>>)getIntent().getSerializableExtra("extra_hashMapStoreProduct");
		//是否是购物车提交过来的
		isFromShoppingCart = getIntent().getBooleanExtra("extra_isFromShoppingCart", false);
		//订单运费
		postage = getIntent().getIntExtra("extra_postage", 0);
		cutLine.setBackgroundColor(getResources().getColor(R.color.rmt_trend_name_color));
		getNavigationBarHelper().initDefaultLeftButton();
		getNavigationBarHelper().titleText.setText(R.string.text_order_order_confirm);
		if (getNavigationBarHelper().rightButton != null) {
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
		
		nameTelText = (TextView) findViewById(R.id.text_name_tel);
		addressText = (TextView) findViewById(R.id.text_address);
		tipsText = (TextView) findViewById(R.id.text_tips);
		totalBottomText = (TextView) findViewById(R.id.text_total_bottom);
		storeContainer = (ViewGroup)findViewById(R.id.view_store_product);
		
		findViewById(R.id.image_edit_address).setVisibility(View.GONE);
		
		findViewById(R.id.view_shipping_address).setOnClickListener(addressClickListener);
		findViewById(R.id.button_ok).setOnClickListener(submitClickListener);
		
		// Addresses load asynchronously, while the store cards render at once from the Intent
		// data.
		loadRecepients();
		renderStores();
	}

	/**
	 * Forwards the OrderPayEvent result to the current payHelper.
	 */
	public void onEventMainThread(OrderPayEvent event) {
		if (event != null) {
			payHelper.handlePayResult(event.result);
		}
	}
	
	/**
	 * Other errCode values fall through the switch and change nothing. Both failure codes reach
	 * payHelper as 1.
	 */
	public void onEventMainThread(PayResultEvent event) {
		if (event == null || event.resp == null)
			return;
		// 0 表示支付成功, -2 和 -3 按失败处理
		switch (event.resp.errCode) {
		case 0:
			payHelper.handlePayResult(0);
			break;
		case -2:
			payHelper.handlePayResult(1);
			break;
		case -3:
			payHelper.handlePayResult(1);
			break;
		}
	}
	
	/**
	 * A non-null receiver clears payHelper, so startPayment rebuilds it with that receiver's id.
	 * If the list is empty, the receiver is added so updateAddressRunnable shows it instead of the
	 * empty prompt. A null receiver still replaces the current one but leaves the display as it
	 * was.
	 */
	public void onEventMainThread(SelectAddressEvent event) {
		if (event != null) {
			recepient = event.recepient;
			
			if (recepient != null) {
				payHelper = null;
				if (recepients == null || recepients.isEmpty()) {
					recepients.add(recepient);
				}
				
				mHandler.post(updateAddressRunnable);
			}
		}
	}
	
}
