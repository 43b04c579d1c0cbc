/*
 * Shows the user's saved recipient addresses and lets them pick, edit, add, or long-press to
 * delete one. onCreate builds the list over the shared addressList and starts a load.
 * AddressLoadCallback refills that list from the server response and signals refreshHandler, which
 * redraws and switches between the list and the empty layout. Picking an address posts a
 * SelectAddressEvent and closes the screen. Add and edit open AddNewAddressActivity for a result,
 * and a RESULT_OK return triggers a fresh load, while deletion asks for confirmation, calls the
 * delete API and removes the entry locally on success.
 */
package com.bellatro.client.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.me.MeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.adapter.AddressAdapter;
import com.bellatro.client.android.adapter.bean.AddressModel;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.RecepientAdapterBean;
import main.com.jiutong.order_lib.event.SelectAddressEvent;

public class OrderRecepientListActivity extends AbstractBaseActivity implements OnClickListener {
	private Context context;
	private ListView listView;
	private LinearLayout emptyLayout;
	private AddressAdapter adapter;
	private Button addButton;

	/**
	 * The backing list handed to the adapter in initViews. The load callback clears and refills
	 * this same instance rather than replacing it, so the adapter keeps reading the current
	 * entries.
	 */
	private List<AddressModel> addressList = new ArrayList<AddressModel>();

	//选择地址
	private OnClickListener selectListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row carries its AddressModel under the R.id.text tag. It is copied into a
			// RecepientAdapterBean so subscribers to SelectAddressEvent receive the id, name,
			// phone, area, address and postcode, and then this screen finishes.
			final AddressModel address = (AddressModel) v.getTag(R.id.text);
			final RecepientAdapterBean addressBean = new RecepientAdapterBean(address.getId(), address.getName(), address.getPhone(), address.getArea(), address.getAddress(), address.getPostcode());
			if (addressBean != null) {
				EventBus.getDefault().post(new SelectAddressEvent(addressBean));
				finish();
			}
		}
	};
	//编辑地址
	private OnClickListener editListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Edit reads the model from the view's default tag, not the R.id.text tag used by
			// select and delete. Edit uses request code 1 and add uses 0, but onActivityResult
			// treats both the same way.
			AddressModel address = (AddressModel) v.getTag();
			Intent editIntent = new Intent(context , AddNewAddressActivity.class);
			editIntent.putExtra("address", address);
			startActivityForResult(editIntent, 1);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the load
	 * callback run here on the UI thread. Every message, whatever its content, refreshes the
	 * adapter and shows the empty layout when addressList has no entries, or the list otherwise.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			if (addressList.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	};

	private class AddressLoadCallback extends ApiCallback {
		/**
		 * Parses response.dataArray as a JSON array of AddressModel through Gson. Only a
		 * successful response touches addressList or triggers a redraw, while the loading dialog
		 * is dismissed either way.
		 */
		public void handleResponse(final ImResponse response, final RequestInfo requestInfo) throws Exception {
			super.onFinish(response, requestInfo);
			if(response.isSuccess()) {
				Gson mGson = new Gson();
				List<AddressModel> temp = mGson.fromJson(response.dataArray.toString(), new TypeToken<List<AddressModel>>() {
				}.getType());

				System.out.println(temp.size());

				for (AddressModel addressModel : temp) {
					String string = addressModel.toString();
					System.out.println(string);
				}
				if ( temp != null ) {
					addressList.clear();
					addressList.addAll(temp);
				}
				refreshHandler.obtainMessage().sendToTarget();
			}
			getActivityHelper().dismissLoadingDialog();
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			getActivityHelper().handleException(e);
			getActivityHelper().dismissLoadingDialog();
		}

		@Override
		public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
			// Every result arrives here and is cast to ImResponse before being handled.
			handleResponse((ImResponse) result, requestInfo);
		}
	}

	/**
	 * Shows the loading dialog before the request, and AddressLoadCallback dismisses it on both
	 * the success and error paths.
	 */
	private void loadAddresses() {
		getActivityHelper().showLoadingDialog();
		AddressLoadCallback mAddressLoadCallback = new AddressLoadCallback();
		getAppService().getAddressList(mAddressLoadCallback);
	}

	private void initViews() {
		getNavigationBarHelper().titleText.setText(R.string.text_address_list);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_ll);

		listView = (ListView) findViewById(R.id.address_lv);
		// selectListener is already null here when onCreate detected the MeActivity caller, so the
		// adapter then gets no select handler.
		adapter = new AddressAdapter(context, addressList, selectListener, editListener, deleteListener);
		listView.setAdapter(adapter);

		addButton = (Button) findViewById(R.id.add_new_address_btn);
		addButton.setOnClickListener(this);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after either add (code 0) or edit (code 1) whenever the child returned
		// RESULT_OK, and other result codes leave the list as it is. This path does not show the
		// loading dialog.
		if (resultCode == RESULT_OK) {
			AddressLoadCallback mAddressLoadCallback = new AddressLoadCallback();
			getAppService().getAddressList(mAddressLoadCallback);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_new_address_btn:
				Intent addIntent = new Intent(OrderRecepientListActivity.this, AddNewAddressActivity.class);
				startActivityForResult(addIntent, 0);
				break;
		}
	}

	//长按删除地址
	private final OnLongClickListener deleteListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(getMainActivity());
			confirmDialogBuilder.setMessage("是否删除该地址?").setPositiveButton(null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					final AddressModel address = (AddressModel) v.getTag(R.id.text);
					final RecepientAdapterBean addressBean = new RecepientAdapterBean(address.getId(), address.getName(), address.getPhone(), address.getArea(), address.getAddress(), address.getPostcode());
					ApiCallback apiCallback = new ApiCallback() {
						public void handleResponse(final ImResponse response, final RequestInfo requestInfo) throws Exception {
							super.onFinish(response, requestInfo);
							getActivityHelper().dismissLoadingDialog();
							// List changes and view updates are posted through mHandler instead of
							// running directly inside the callback.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (response.isSuccess()) {
										getActivityHelper().showMessage("删除成功");
										adapter.getList().remove(address);
										adapter.notifyDataSetChanged();
										// Only emptyLayout is toggled here, so listView visibility
										// stays as refreshHandler last set it.
										emptyLayout.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
									} else {
										getActivityHelper().showMessage("删除失败");
									}
								}
							});
						}
						@Override
						public void onError(Exception e) {
							super.onError(e);
							getActivityHelper().dismissLoadingDialog();
						}

						@Override
						public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
							handleResponse((ImResponse) result, requestInfo);
						}

						@Override
						public void onStart() {
							super.onStart();

							getActivityHelper().showLoadingDialog();
						}
					};
					// 发送删除api请求
					getAppService().deleteAddress(address, apiCallback);
				}
			}
			).show();
			// Returning true consumes the long press. The address is read from the tag only after
			// the user confirms.
			return true;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_list);
		super.onCreate(savedInstanceState);
		context = this;
		// When getPACN() names MeActivity, selection is disabled. This must happen before
		// initViews, because the adapter keeps the listener reference it was given, and nulling
		// the field afterwards would not reach it.
		if (MeActivity.class.getName().equals(getPACN())) {
			selectListener = null;
		}
		initViews();
		loadAddresses();
	}
}
