/*
 * Shows one order as a list of its items, with a header and footer around the list, and lets the
 * user enter and submit a new order price. onCreate reads the intent extras, creates the
 * presenter, then adds the header and footer views and the adapter. loadData asks the presenter
 * for the order detail, and onOrderLoaded parses it, fills the adapter and posts
 * updateViewRunnable, which sets the buttons and totals by order status. A price submit first
 * checks the pay password, then validates the amount, then calls the presenter. A successful price
 * change and several EventBus events call refreshTabAndList, which posts a RefreshTab and reloads
 * the list.
 */
package main.com.jiutong.order_lib.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.google.gson.Gson;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;
import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderDetailEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderDetailListEntity;
import main.com.jiutong.order_lib.adapter.bean.RefreshTab;
import main.com.jiutong.order_lib.adapter.OrderDetailAdapter;
import main.com.jiutong.order_lib.event.OrderStatusEvent;
import main.com.jiutong.order_lib.event.PayResultEvent;
import main.com.jiutong.order_lib.payment.OrderPayment;
import main.com.jiutong.order_lib.pay.PayPasswordDialog;
import main.com.jiutong.order_lib.presenter.OrderDetailPresenter;
import main.com.jiutong.order_lib.view.order.OrderDetailView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改订单价格
 */
public class UpdateOrderPriceActivity extends AbstractListActivity implements View.OnClickListener, OrderDetailView.Callback{
	
	/**
	 * These fields are bound by ViewUtils.inject, which createHeaderView and createFooterView call
	 * against their inflated layouts, so they must not be used before onCreate has added both
	 * views.
	 */
	@ViewInject(R.id.order_items_title)
	TextView titleView;
	@ViewInject(R.id.text_postage)
	TextView postageView;
	@ViewInject(R.id.txt_count_commodity)
	TextView productCountView;
	@ViewInject(R.id.txt_count_money)
	TextView actualPaymentView;
	
	@ViewInject(R.id.btn_cancel_order)
	Button cancelOrderButton;
	@ViewInject(R.id.btn_pay)
	Button payButton;
	@ViewInject(R.id.btn_refund_order)
	Button refundOrderButton;
	@ViewInject(R.id.btn_link_customer)
	Button linkCustomerButton;
	@ViewInject(R.id.order_bottom_layout)
	LinearLayout bottomLayout;
	@ViewInject(R.id.btn_del_order)
	Button deleteOrderButton;
	
	@ViewInject(R.id.list_layout)
	LinearLayout listLayout;
	
	/**
	 * Kept so updateViewRunnable can show the header or hide it, which it does for unknown
	 * statuses.
	 */
	private View headerView;
	private View footerView;
	
	private OrderDetailAdapter adapter;
	private OrderDetailEntity orderDetail;
	private OrderDetailPresenter presenter;
	
	/**
	 * Read from the "buyer" intent extra, with true as the default, and it picks which buttons and
	 * actions apply.
	 */
	private boolean isBuyer;
	private String orderKey;
	/**
	 * Passed on in RefreshTab events and to deleteOrder.
	 */
	private int tabNum;
	/**
	 * Stays null until startPayment runs, so every use checks for null first.
	 */
	private OrderPayment payHelper;
	private String sellerText;
	@ViewInject(R.id.submit)
	private Button submitButton;
	@ViewInject(R.id.input_money)
	private EditText inputMoney;
	public View createHeaderView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.update_order_price_header, null);
		ViewUtils.inject(this, headerView);
		return headerView;
	}

	/**
	 * Needs presenter to exist already, because it hands the injected footer buttons to
	 * presenter.setActionButtons, and onCreate creates the presenter before it adds the footer.
	 */
	public View createFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.update_order_price_footer, null);
		ViewUtils.inject(this, footerView);
		presenter.setActionButtons(payButton, refundOrderButton, linkCustomerButton, cancelOrderButton, deleteOrderButton,submitButton);
		return footerView;
	}

	/**
	 * Cached by updateViewRunnable; validateAndSubmitPrice and the shipping-info click read it, so
	 * it is null until the first order load has run the runnable.
	 */
	private OrderDetailEntity.DataEntity orderData;
	@SuppressLint("SetTextI18n")
	private Runnable updateViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			orderData = orderDetail.getData();
			
			// The bar and header are made visible first, and the status cases below hide them
			// again where needed.
			bottomLayout.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.VISIBLE);
			// The status codes follow the labels in the case comments: 1 awaiting payment, 2
			// awaiting shipment, 3 awaiting receipt, 5 refund requested and 6 refund agreed; 4, 7
			// and 8 carry no label.
			switch (orderData.getStatus()) {
				case 1: // 待付款
					if (isBuyer) {
						cancelOrderButton.setVisibility(View.VISIBLE);
						payButton.setVisibility(View.VISIBLE);
						payButton.setText("付款");
					} else {
						// Each time the bottom bar is hidden, the list padding is also set to
						// zero.
						bottomLayout.setVisibility(View.GONE);
						listLayout.setPadding(0, 0, 0, 0);
					}
					break;
				case 2: // 待发货
					payButton.setVisibility(View.VISIBLE);
					cancelOrderButton.setVisibility(View.GONE);
					if (isBuyer) {
						payButton.setText("提醒发货");
						refundOrderButton.setVisibility(View.VISIBLE);
					} else {
						payButton.setText("确认发货");
					}
					break;
				case 3: // 待收货
					if (isBuyer) {
						refundOrderButton.setVisibility(View.VISIBLE);
						payButton.setVisibility(View.VISIBLE);
						payButton.setText("确认收货");
					} else {
						bottomLayout.setVisibility(View.GONE);
						listLayout.setPadding(0, 0, 0, 0);
					}
					break;
				// In store mode, statuses 8 and 4 show only the delete button, since
				// hideActionButtons clears the others first.
				case 8:
					if (ServiceManager.isStoreMode()) {
						bottomLayout.setVisibility(View.VISIBLE);
						hideActionButtons();
						deleteOrderButton.setVisibility(View.VISIBLE);
					} else {
						if (isBuyer) {
							bottomLayout.setVisibility(View.GONE);
							listLayout.setPadding(0, 0, 0, 0);
						} else {
							payButton.setVisibility(View.GONE);
							deleteOrderButton.setVisibility(View.VISIBLE);
						}
					}
					break;
				case 4:
					if (ServiceManager.isStoreMode()) {
						bottomLayout.setVisibility(View.VISIBLE);
						hideActionButtons();
						deleteOrderButton.setVisibility(View.VISIBLE);
					} else {
						if (isBuyer) {
							deleteOrderButton.setVisibility(View.VISIBLE);
							payButton.setVisibility(View.GONE);
							refundOrderButton.setVisibility(View.GONE);
						} else {
							bottomLayout.setVisibility(View.GONE);
							listLayout.setPadding(0, 0, 0, 0);
						}
					}
					break;
				case 5: // 退款申请中
					if (isBuyer) {
						bottomLayout.setVisibility(View.GONE);
						listLayout.setPadding(0, 0, 0, 0);
					} else {
						linkCustomerButton.setVisibility(View.VISIBLE);
						payButton.setVisibility(View.VISIBLE);
						payButton.setText("同意退款");
					}
					break;
				case 6: // 同意退款
					bottomLayout.setVisibility(View.GONE);
					listLayout.setPadding(0, 0, 0, 0);
					break;
				case 7:
					bottomLayout.setVisibility(View.GONE);
					listLayout.setPadding(0, 0, 0, 0);
					break;
				// For an unknown status only the header is hidden, and the bottom bar stays
				// visible.
				default:
					headerView.setVisibility(View.GONE);
					break;
			
			}
			titleView.setText(orderData.getStoreTitle());
			actualPaymentView.setText("￥" + orderData.getActualPayment());
			// A count of zero or less hides the count text. Nothing here makes it visible again on
			// a later reload.
			if (orderData.getProductCount() > 0) {
				productCountView.setText("共" + orderData.getProductCount() + "件商品");
			} else {
				productCountView.setVisibility(View.GONE);
			}
			// The postage line only shows for a positive postage; for example, postage 0 hides it,
			// and postage 12 shows it inside the parentheses.
			postageView.setText("（含邮费￥" + NumberUtils.toThousandSymbolStringWithZero(orderData.getPostage()) + "）");
			postageView.setVisibility(orderData.getPostage() > 0 ? View.VISIBLE : View.GONE);
		}
	};

	/**
	 * 处理操作栏中的事件<br/>
	 */
	private void handleOrderAction(int orderStatus) {
		// Each status maps to the action whose label updateViewRunnable put on payButton: 1 pays,
		// 2 reminds the seller (buyer) or opens ShipCertificateActivity (seller), 3 confirms
		// receipt, and 5 agrees to the refund. Any other status does nothing.
		switch (orderStatus) {
			case 1:
				startPayment();
				break;
			case 2:
				if(isBuyer){
					presenter.remindShipment(String.valueOf(orderDetail.getData().getOrderID()));
				}else{
					Intent intent = new Intent();
					intent.setClass(this, ShipCertificateActivity.class);
					intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
					startActivity(intent);
				}
				break;
			case 3:
				presenter.confirmReceipt(String.valueOf(orderDetail.getData().getOrderID()));
				break;
			case 5:
				presenter.agreeRefund(orderDetail.getData().getRefundAmount(), String.valueOf(orderDetail.getData().getOrderID()));
				break;
			default:
				break;
		}
	}
	
	/**
	 * 隐藏底部操作按钮
	 */
	private void hideActionButtons(){
		// submitButton is left untouched, so the price submit stays available.
		cancelOrderButton.setVisibility(View.GONE);
		refundOrderButton.setVisibility(View.GONE);
		deleteOrderButton.setVisibility(View.GONE);
		linkCustomerButton.setVisibility(View.GONE);
		payButton.setVisibility(View.GONE);
	}

	/**
	 * 提交订单改价
	 */
	private void validateAndSubmitPrice() {

		// Input that is empty or not a number parses to the default 0 and gets the first toast.
		final double price = NumberUtils.getDouble(inputMoney.getText().toString().toString(),0);

		if (price <= 0) {
			getActivityHelper().showToast("请填写订单金额");
		} else if(price < orderData.getPostage()){
			getActivityHelper().showToast("订单金额不能低于邮费");
		} else {
			// The presenter call runs only after the pay password dialog confirms, and price is
			// final so that the runnable can capture it.
			new PayPasswordDialog(this).setOnPasswordConfirmed(new Runnable() {
				@Override
				public void run() {
					presenter.updateOrderPrice(String.valueOf(orderDetail.getData().getOrderID()),price);
				}
			}).display();
		}
	}
	/**
	 * 调用支付方法进行支付<br/>
	 */
	private void startPayment() {
		// firstProductID keeps the first positive product ID it meets: for items with IDs 0, 42
		// and 57 it ends up as 42.
		long firstProductID = 0;
		JSONArray jsArray = new JSONArray();
		try {
			for (OrderDetailListEntity ody : orderDetail.getData().getOrderDetailList()) {
				if (firstProductID <= 0) {
					firstProductID = ody.getProductID();
				}
				// An item with a positive productID goes in as {"productID":…}, otherwise a
				// positive userBidID goes in as {"userBidID":…}, and an item with neither is left
				// out.
				if (ody.getProductID() > 0) {
					jsArray.put(new JSONObject().put("productID", ody.getProductID()));
				} else if (ody.getUserBidID() > 0) {
					jsArray.put(new JSONObject().put("userBidID", ody.getUserBidID()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BigDecimal actualPayment = new BigDecimal(String.valueOf(orderDetail.getData().getActualPayment()));
		payHelper = new OrderPayment(this, orderDetail.getData().getOrderID(), firstProductID, actualPayment.doubleValue(), 1, jsArray.toString());
		// Payment options are only changed when the current app id is nonzero; in that case the
		// WeChat flag comes from MultiAppConfigInfo.WXPayEnable.
		if (App20Utils.getCurrentAppId() != 0) {
			payHelper.setPayOptions(true, MultiAppConfigInfo.WXPayEnable, true);
		}
		payHelper.startPay();
	}
	
	/**
	 * 跳转到申请退款界面
	 */
	private void startRefundApply() {
		// Sends the order key and the actual payment, as strings, for the refund screen to use.
		Intent intent = new Intent();
		intent.setClass(this, ApplyForRefundActivity.class);
		intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
		intent.putExtra("apply_price",String.valueOf(orderDetail.getData().getActualPayment()));
		startActivity(intent);
	}

	/**
	 * The RefreshTab event carries tabNum so that subscribers can refresh that tab; postRefresh
	 * then reloads this screen.
	 */
	private void refreshTabAndList(){
		EventBus.getDefault().post(new RefreshTab(tabNum));
		postRefresh();
	}

	@Override
	public void onPriceUpdateResult(ImResponse response, boolean isRefresh) {
		if (response.isSuccess()) {
			refreshTabAndList();
			getActivityHelper().showToast("改价成功");
		} else {
			getActivityHelper().showErrorMessage(response, "请求发送失败请重试");
		}
	}

	@Override
	public void onOrderLoaded(ImResponse response, boolean isRefresh) {
		if (response.isSuccess()) {
			// The adapter is cleared before the new items are added, so a reload replaces the rows
			// and does not add them twice.
			orderDetail = new Gson().fromJson(response.data.toString(), OrderDetailEntity.class);
			adapter.clearItems();
			adapter.addItems(orderDetail.getData().getOrderDetailList());
			mHandler.post(updateViewRunnable);
			// Both branches call notifyLaunchDataCompleted and dismiss the loading dialog, so the
			// list's loading state ends on failure too.
			notifyLaunchDataCompleted(isRefresh, true);
			getActivityHelper().dismissLoadingDialog();
		} else {
			getActivityHelper().dismissLoadingDialog();
			getActivityHelper().showErrorMessage(response, "加载失败请重试");
			notifyLaunchDataCompleted(isRefresh, true);
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false; // 不显示空页
	}

	@Override
	public void loadData(boolean isRefresh) {
		prepareForLaunchData(isRefresh);
		if (StringUtils.isNotEmpty(orderKey)) {
			// The presenter gets 0 for a buyer and 1 for a seller.
			presenter.loadOrderDetail(isBuyer ? 0 : 1, orderKey, isRefresh);
		} else {
			getActivityHelper().showToast("加载失败请重试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to payHelper and presenter whatever its request code, so each must
		// ignore results that are not its own.
		if (payHelper != null) {
			payHelper.handlePayResult(data);
		}
		if (presenter != null) {
			presenter.onActivityResult(requestCode, resultCode, data);
		}
		// Request code 1 is the PasswordActivity that the submit flow opens; when it reports
		// success the price is validated and submitted straight away.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if(data != null && data.getBooleanExtra("setting_pwd_is_success", false)){
				validateAndSubmitPrice();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// One intent is shared by the shipping-info and refund-reason cases.
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.btn_cancel_order: // 取消订单
				if (ServiceManager.isStoreMode()) {
					// In store mode the cancel needs a confirm dialog; in other modes it goes to
					// the presenter straight away.
					new ConfirmDialogBuilder(getMainActivity()).setMessage(R.string.is_cancel_order).setPositiveButton(null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							presenter.cancelOrder(String.valueOf(orderDetail.getData().getOrderID()));
						}
					}).show();
				} else {
					presenter.cancelOrder(String.valueOf(orderDetail.getData().getOrderID()));
				}
				break;
			case R.id.btn_refund_order: //申请退款
				startRefundApply();
				break;
			case R.id.btn_del_order: //删除订单
				presenter.deleteOrder(isBuyer, String.valueOf(orderDetail.getData().getOrderID()), tabNum);
				break;
			case R.id.btn_link_customer: //联系客服
				getActivityHelper().callPhone(getString(R.string.us_phone));
				break;
			case R.id.btn_pay: //按订单状态执行操作
				// What this button does depends on the current order status, which
				// handleOrderAction reads.
				handleOrderAction(orderDetail.getData().getStatus());
				break;
			case R.id.btn_update_money:
				presenter.openUpdatePrice(String.valueOf(orderDetail.getData().getOrderID()));
				break;
			case R.id.btn_send_message: //发消息
				EventTracker.onEvent(getMainActivity(), "OrderDetail_ContactTheSellerClick_V180", "订单详情_点击发消息");
				// The linked user id is stored on the view under tag_user_uid before the click is
				// handed to the chat helper's listener.
				view.setTag(R.id.tag_user_uid, orderDetail.getData().getLinkUserid());
				getJMessageChatActivityHelper().sendMessageClickListener.onClick(view);
				break;
			case R.id.btn_tel_phone: //打电话
				getActivityHelper().callPhone(orderDetail.getData().getLinkAccount());
				break;
			case R.id.send_product_info_layout: //发货信息
				intent.setClass(this, ShipCertificateActivity.class);
				intent.putExtra("extra_is_buyer", isBuyer);
				intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
				// This passes the cached orderData, so a click before the first load sends null.
				intent.putExtra("extra_send_product_info_bean", orderData);
				startActivity(intent);
				break;
			case R.id.look_refund_layout: // 申请退款的理由
				intent.setClass(this, RefundReasonActivity.class);
				intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
				// A seller sees the "applyed" flag only while the status is 5, and "is_agree" is
				// set for status 6 whichever role the user has.
				if (!isBuyer) {
					if (orderDetail.getData().getStatus() == 5) {
						intent.putExtra("applyed", true);
					}
				}
				if (orderDetail.getData().getStatus() == 6) {
					intent.putExtra("is_agree", true);
				}
				if(isBuyer){
					intent.putExtra("buyer", true);
				}
				startActivity(intent);
				break;
				case R.id.submit:
					// The first runnable goes straight to validation. The second shows a dialog
					// that offers to open PasswordActivity with request code 1, and
					// onActivityResult picks the flow up again from there.
					getActivityHelper().checkPayPasswordSet(true, new Runnable() {
						@Override
						public void run() {
							validateAndSubmitPrice();
						}
					}, new Runnable() {
						@Override
						public void run() {
							//弹出确定提醒框
							ConfirmDialogBuilder builder = new ConfirmDialogBuilder(UpdateOrderPriceActivity.this).setMessage(R.string.isSettingPayPassword4).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(UpdateOrderPriceActivity.this, PasswordActivity.class);
									startActivityForResult(intent, 1);
									dialog.dismiss();
								}
							}).setNegativeButton(null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setButtonTextColor(getResources().getColor(R.color.rmt_trend_name_color));
							// The dialog cannot be dismissed by a tap outside it, so the user must
							// choose one of its buttons.
							builder.setCanceledOnTouchOutside(false);
							builder.show();
						}
					});
					break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.order_detail_act);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().titleView.setText("修改价格");
		getNavigationBarHelper().setupBackButton();
		if (getNavigationBarHelper().rightButton != null) {
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
		if (findViewById(R.id.include_line) != null) {
			findViewById(R.id.include_line).setVisibility(View.GONE);
		}
		sellerText = getResources().getString(R.string.order_seller);
		getActivityHelper().showLoadingDialog();

		// With no extras the screen acts as a buyer on tab 0, and a missing order key makes
		// loadData show only a failure toast.
		isBuyer = getIntent().getBooleanExtra("buyer", true);
		orderKey = getIntent().getStringExtra("order_key");
		tabNum = getIntent().getIntExtra("tab_num", 0);

		// This has to come before createFooterView, which calls presenter.setActionButtons.
		presenter = new OrderDetailPresenter(this, this);

		// The header and footer are added before the adapter is created and set on the list.
		getListView().addHeaderView(createHeaderView());
		getListView().addFooterView(createFooterView());
		adapter = new OrderDetailAdapter(this, getListView());
		if (ServiceManager.isStoreMode()) {
			adapter.itemClickListener = getActivityHelper().itemClickListener;
		}
		setListAdapter(adapter);

	}

	/**
	 * Only an event whose type is 1 and status is 4 makes the list refresh.
	 */
	public void onEventMainThread(OrderStatusEvent event){
		if(event != null && event.type == 1 && event.status == 4){
			refreshTabAndList();
		}
	}
	/**
	 * A payment result only matters once startPayment has created payHelper, and events that
	 * arrive before that are dropped.
	 */
	public void onEventMainThread(PayResultEvent event){
		if(event != null && payHelper != null){
			payHelper.handlePayResult(event.result);
		}
	}
	/**
	 * Any toast message the event carries is shown first, and the tab and list are refreshed in
	 * every case.
	 */
	public void onEventMainThread(EventTempEntity entity){
		if(entity != null){
			if(StringUtils.isNotEmpty(entity.toastMessage)){
				getActivityHelper().showToast(entity.toastMessage);
			}
			refreshTabAndList();
		}
	}
}
