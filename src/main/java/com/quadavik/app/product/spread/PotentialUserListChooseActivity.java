/*
 * Lists potential buyers for a product in one of two modes: a keyword search where users are
 * ticked and pushed the product for points, or a plain list whose navigation-bar button opens
 * one-key spreading from the product list. onCreate reads the intent extras that pick the mode and
 * wires the buttons. loadData stores the refresh flag that parseUserList and the async callbacks
 * read later. It then parses a response handed over in "extra_firstIndustryResponseJson" once on a
 * background thread, or calls requestUserList, whose responses go to the base addResponseData.
 * Ticking rows recomputes the point cost; the confirm button checks it against the user's points
 * before submitSpread. Child screens under request code 247 that return RESULT_OK close this
 * screen with RESULT_OK too.
 */
package com.quadavik.app.product.spread;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.event.ContactChangeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择潜在用户
 */
public final class PotentialUserListChooseActivity extends AbstractUserListActivity implements UserListAdapter.OnSelectionChangedListener{

	//列表项点击监听器
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Flips the bean's chosen flag, recomputes the cost from the adapter's whole chosen set,
		// and redraws the rows so the marks update. A tap on the header row yields a null item
		// here and is ignored.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserAdapterBean bean = (UserAdapterBean) parent.getItemAtPosition(position);

			if (bean != null) {
				bean.mIsChoosedAtEditableOrChooseable = !bean.mIsChoosedAtEditableOrChooseable;
				updateIntegration(mAdapter.getChosenUsers().size());
				getListView().invalidateViews();
			}
		}
	};
		
	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject response)
			throws JSONException {
		
		// A missing "Result" object or "result" array falls back to an empty default, so such a
		// response parses to an empty list instead of failing at this lookup.
		JSONArray resultArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "result", JSONUtils.EMPTY_JSONARRAY);
		
		//解析数据
		List<UserAdapterBean> list = UserAdapterBean.parseList(this, resultArray, false);
		
		// On a refresh no existing items are passed (null); on later pages the new entries are
		// checked against the items already in the adapter.
		UserAdapterBean.removeDuplicates(isRefresh ? null : (List) mAdapter.getItems(), list, 0);
		
		//删除当前用户
		for (int i = 0; i < list.size(); i ++) {
			// Entries whose uid equals the signed-in user's are removed, so the user is not
			// offered as a push target.
			if (list.get(i).mUid == getCurrentUser().uid) {
				list.remove(i);
			}
		}
		
		// 解析完数据后，为名片状态为-1时增加一条添加名片报头项，在一条产品潜在用户显示后
		if (getCurrentUser().isBusinessCardActivityEnabled() && isRefresh && getCurrentUser()._businessCardActivityCardState == -1) {
			// Added only on a refresh, with the business-card activity enabled and card state -1.
			UserAdapterBean   firstCardData = new UserAdapterBean();
			//数据项类型，3为添加名片入口
			firstCardData.mViewType = 3;
			//根据随机数决定位置,1~4
			int addHeaderPosition = new Random(System.currentTimeMillis()).nextInt(4) + 1;
			// The random index 1 to 4 is clamped to the list size, so add() stays in range: with 2
			// entries and a draw of 4 the item goes to index 2, the end; with an empty list it
			// goes to index 0.
			if (addHeaderPosition > list.size()) {
				addHeaderPosition = list.size();
			}
			//插入数据
			list.add(addHeaderPosition, firstCardData);
		}

		return list;
	}


	/**
	 * Page direction from the last loadData call; requestUserList, its callbacks and parseUserList
	 * read this field, so it must be set before a load starts.
	 */
	private boolean isRefresh;
	/**
	 * True by default for the search-and-choose mode with the points bar and row toggling; false
	 * gives the plain list with the one-key spread button.
	 */
	private boolean isChoose = true;
	/**
	 * When true, the publish-product prompt is hidden and the list shown; when false, both keep
	 * the visibility the layout gives them.
	 */
	private boolean hasProduct = true;
	/**
	 * Also hides the back buttons, swallows Back key presses and turns the right navigation button
	 * into Skip.
	 */
	private boolean isReleaseProductComing = false; // 是否是发布商品过来的
	/**
	 * Cost of the current selection as last computed by updateIntegration; the confirm button
	 * compares it with the user's points.
	 */
	private int consumeIntegration = 0;
	/**
	 * Product sent with submitSpread, read from "extra_productId" with 0 as the default.
	 */
	private int productId;
	private View headerView;
	/**
	 * Set in onCreate when the intent carries a pre-fetched response; loadData uses it once and
	 * clears it.
	 */
	private boolean hasFirstIndustryResponse;
	private ViewGroup bottomLayout;
	private ViewGroup cutLineLayout;
	private ViewGroup releaseLayout;

	private TextView integrationText;
	private Button okButton;
	private Button nextButton;

	/**
	 * Keyword for searchPotentialUsers, replaced in onCreate by the "extra_key_word" extra.
	 */
	private String keyWord = "";

	/**
	 * The spread label stays only when the screen comes from product release; the spread_mes view
	 * opens explanation page type 1 through explainListener.
	 */
	@Override
	protected void setupHeaderView() {

		headerView = getLayoutInflater().inflate(R.layout.product_potential_buyers_top, null);

		headerView.findViewById(R.id.spread_mes).setOnClickListener(explainListener);

		if (!isReleaseProductComing) {
			headerView.findViewById(R.id.spread_label).setVisibility(View.GONE);
		}
		
		getListView().addHeaderView(headerView);

	}

	/**
	 * The cost is 10 points per chosen user; members (member > 0) pay 80%, computed as count * 10
	 * * 8 / 10.
	 */
	@Override
	public void updateIntegration(int count) {

		consumeIntegration = count * 10;

		if (getCurrentUser().member > 0) {
			// For example, 3 users cost 30, or 24 for a member; since count * 80 is always a
			// multiple of 10, the integer division never truncates.
			consumeIntegration = consumeIntegration * 8 / 10;
		}

		integrationText.setText(getString(R.string.text_spread_consume_integration, consumeIntegration));
	}

	//跳过点击监听器
	View.OnClickListener skipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isReleaseProductComing) {
				EventTracker.logEvent(getMainActivity(), "Clicktoskip1", "\u8df3\u8fc7\u70b9\u51fb1");
				
			} else {
				EventTracker.logEvent(getMainActivity(), "Clicktoskip2", "\u8df3\u8fc7\u70b9\u51fb2");

			}
			// Skip also finishes with RESULT_OK, the same as a successful push; only the logged
			// event name depends on the flow.
			setResult(RESULT_OK);
			finish();
		}
	};

	

	//发布商品点击监听
	View.OnClickListener publishProductListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EventTracker.logEvent(getMainActivity(), "PublishedGoodsclick", "\u6f5c\u5728\u4e70\u5bb6\u63a8\u9001\u5546\u54c1\u9875\u53d1\u5e03\u5546\u54c1\u70b9\u51fb");
			// Request code 247 routes the editor's result to onActivityResult, which closes this
			// screen when it gets RESULT_OK.
			Intent intent = new Intent(PotentialUserListChooseActivity.this, ProductEditActivityV2.class);
			startActivityForResult(intent, 247);
		}
	};
	
	//spread规则点击监听
	View.OnClickListener  explainListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isReleaseProductComing) {
				EventTracker.logEvent(getMainActivity(), "HowtopushmytradedescriptionClick1", "\u5982\u4f55\u63a8\u9001\u6211\u7684\u5546\u54c1\u8bf4\u660e\u70b9\u51fb1");
				
			} else {
				EventTracker.logEvent(getMainActivity(), "HowtopushmytradedescriptionClick2", "\u5982\u4f55\u63a8\u9001\u6211\u7684\u5546\u54c1\u8bf4\u660e\u70b9\u51fb2");
				
			}
			// Type 1 makes ExplanationWebViewActivity show the spread title and hide its close
			// button.
			Intent intent = new Intent();
			intent.setClass(PotentialUserListChooseActivity.this, ExplanationWebViewActivity.class);
			intent.putExtra("extra_type", 1);
			startActivity(intent);
		};
	};
	
	//一键推广
	View.OnClickListener oneKeySpreadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EventTracker.logEvent(getMainActivity(), "Clickonakeypromotion", "\u4e00\u952e\u63a8\u5e7f\u70b9\u51fb");
			// Opens the product list in spreading mode under request code 247, so RESULT_OK from
			// there ends this screen as well.
			Intent intent = new Intent(PotentialUserListChooseActivity.this, MyProductsListActivity.class);
			intent.putExtra("extra_isspreading", true);
			startActivityForResult(intent, 247);
		}
	};
	
	//推广确认点击监听器
	View.OnClickListener confirmClickListener = new View.OnClickListener() {

		// Cost equal to the user's integral is allowed (strict >): 30 points of cost with 30
		// points passes. Above that, a dialog that can't be dismissed by tapping outside offers
		// the points page in WebContentActivity or Cancel.
		@Override
		public void onClick(View v) {

			if (consumeIntegration > getCurrentUser().integral) {
				ConfirmDialogBuilder builder = new ConfirmDialogBuilder(PotentialUserListChooseActivity.this);
				builder.setMessage(getString(R.string.text_spread_product_you_integral_inadequate_dialog));
				builder.setPositiveButton(R.string.text_spread_product_get, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(PotentialUserListChooseActivity.this, WebContentActivity.class);
						intent.putExtra("extra_url", ServiceManager.BASE_URL + "/jsp/integrallist.jsp");
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.text_cancel, DialogListeners.DISMISS_LISTENER);
				builder.setCancelable(false).show();
			} else {
				// The request goes out only when at least one user is chosen; otherwise the
				// no-user message is shown.
				if (mAdapter.getChosenUserIds().length() > 0) {
					submitSpread();
					// The event is logged as soon as the request is sent, whatever the server
					// answers.
					if (isReleaseProductComing) {
						EventTracker.logEvent(getMainActivity(), "ClickConfirmPush1", "\u786e\u8ba4\u63a8\u9001\u70b9\u51fb1");
					} else {
						EventTracker.logEvent(getMainActivity(), "ClickConfirmPush2", "\u786e\u8ba4\u63a8\u9001\u70b9\u51fb2");
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.text_spread_no_user, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Choose mode uses the keyword search and the other mode the plain potential-user list. Both
	 * fetch the page from getPage with the isRefresh field set by loadData, hand the response to
	 * addResponseData, and report completion with resultCode == 0 as the flag.
	 */
	public void requestUserList(boolean isRefresh) {

		if (isChoose) {
			
			getAppService().searchPotentialUsers(keyWord, getPage(this.isRefresh), new ApiCallback(){

				@Override
				public void onError(Exception ex) {
					notifyLaunchDataFail(ex);
				}

				public void onResponse(JSONObject response,
						ServiceCallback.RequestInfo requestInfo) throws Exception {
					
					int resultCode = addResponseData(PotentialUserListChooseActivity.this.isRefresh, response);
					notifyLaunchDataCompleted(PotentialUserListChooseActivity.this.isRefresh, resultCode == 0);
					
					// After a refresh the shown cost is reset to 0, posted through mHandler so the
					// view is updated on the handler's thread.
					if (PotentialUserListChooseActivity.this.isRefresh) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								updateIntegration(0);
							}
						});
					}
					
				}

				// Both callback paths end in onResponse, which expects the result to be a
				// JSONObject.
				@Override
				public void onFinish(Object result,
						ServiceCallback.RequestInfo requestInfo) throws Exception {
					onResponse((JSONObject) result, requestInfo);
				}
			});
			
		} else {
			getAppService().getPotentialUsers(getPage(this.isRefresh), new ApiCallback() {
				
				@Override
				public void onError(Exception ex) {
					notifyLaunchDataFail(ex);
				}

				public void onResponse(JSONObject response,
						ServiceCallback.RequestInfo requestInfo) throws Exception {
					final int resultCode = addResponseData(PotentialUserListChooseActivity.this.isRefresh, response);
					notifyLaunchDataCompleted(PotentialUserListChooseActivity.this.isRefresh, resultCode == 0);
					
					// The one-key spread button is disabled and dimmed while no buyer is listed,
					// and enabled otherwise (an empty further page leaves it as it is).
					if (!isChoose) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mAdapter.isEmpty()) {
									getNavigationBarHelper().rightButton.setEnabled(false);
									getNavigationBarHelper().rightButton.setTextColor(getResources().getColor(R.color.transparent_white_50));
								} else {
									getNavigationBarHelper().rightButton.setEnabled(true);
									getNavigationBarHelper().rightButton.setTextColor(Color.WHITE);
								}
							}
						});
					}
				}

				@Override
				public void onFinish(Object result,
						ServiceCallback.RequestInfo requestInfo) throws Exception {
					onResponse((JSONObject) result, requestInfo);
				}
			});
		}
	}

	/**
	 * Sends the chosen ids as text along with productId. The server's Result.result code, 0 when
	 * missing, picks the reaction on the UI thread: 1 shows a flow-specific success toast and
	 * finishes with RESULT_OK, -1 shows the no-user message, -2 shows the points-shortfall
	 * message, and any other code does nothing.
	 */
	public void submitSpread() {
		String replyArray = mAdapter.getChosenUserIds().toString();
		getAppService().spreadProduct(productId, replyArray,  new ApiCallback() {
			
			// Network errors are reported to the user with the network-error message.
			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleException(ex);
			}

			public void onResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				final int resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "result", 0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						switch (resultCode) {
						case 1:
							if (isReleaseProductComing) {
								Toast.makeText(getApplicationContext(), R.string.text_spread_success_for_release_product, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.text_spread_success, Toast.LENGTH_LONG).show();
							}
							setResult(RESULT_OK);
							finish();
							break;
						case -1:
							Toast.makeText(getApplicationContext(), R.string.text_spread_no_user, Toast.LENGTH_LONG).show();
							break;
						case -2:
							Toast.makeText(getApplicationContext(), R.string.text_spread_integration_inadequate, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}		
					}					
				});
				
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				onResponse((JSONObject) result, requestInfo);
			}
		});
	}

	/**
	 * In the release flow a Back key-down is consumed by returning true, so Back does not leave
	 * the screen; key-ups and every other key still go to the base dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(isReleaseProductComing) {
			if(event != null) {
				int action = event.getAction();
				int keyCode = event.getKeyCode();
				if(keyCode == KeyEvent.KEYCODE_BACK &&
						action == KeyEvent.ACTION_DOWN) {
					return true;
				}
			}
			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Same finish-animation code, 2, as ExplanationWebViewActivity.
	 */
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	/**
	 * With a pre-fetched response, the first load parses it on a background thread instead of
	 * calling the server, and the flag is cleared first so later loads go to requestUserList. If
	 * the extra holds an empty string, it falls back to a normal request.
	 */
	@Override
	public void loadData(boolean isRefresh) {
		
		this.isRefresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		
		if(hasFirstIndustryResponse) {
			this.hasFirstIndustryResponse = false;
			getAppService().runOnBackstageThread(new Runnable(){

				@Override
				public void run() {
					String  firstIndustryResponseJson = getIntent().getStringExtra("extra_firstIndustryResponseJson");
					if (StringUtils.isNotEmpty(firstIndustryResponseJson)) {
						try {
							addResponseData(PotentialUserListChooseActivity.this.isRefresh, new JSONObject(firstIndustryResponseJson));
							getPage(PotentialUserListChooseActivity.this.isRefresh);
							notifyLaunchDataCompleted(PotentialUserListChooseActivity.this.isRefresh, false);
						} catch (Exception e) {
							// A parse failure is reported through notifyLaunchDataFail, the same
							// path as a failed network request.
							notifyLaunchDataFail(e);
						}
					} else {
						requestUserList(PotentialUserListChooseActivity.this.isRefresh);
					}
					
				}
				
			});
		}
		else {
			requestUserList(this.isRefresh);
		}
	}

	/**
	 * Only request 247 with RESULT_OK is passed up; a cancelled edit or product list leaves this
	 * screen open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 247) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * The other extras are read after the base setup, unlike isReleaseProductComing, and only this
	 * class's own views use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.product_potential_buyers);
		// Read before super.onCreate: the base sets up the header (with its release label) there.
		this.isReleaseProductComing = getIntent().getBooleanExtra("extra_is_release_product_coming", false);
		super.onCreate(savedInstanceState);

		this.hasFirstIndustryResponse = getIntent().getExtras().containsKey("extra_firstIndustryResponseJson");
		this.isChoose = getIntent().getBooleanExtra("extra_is_choose", true);
		this.hasProduct = getIntent().getBooleanExtra("extra_is_has_product", true);
		this.keyWord = getIntent().getStringExtra("extra_key_word");
		this.productId = getIntent().getIntExtra("extra_productId", 0);

		this.bottomLayout = (ViewGroup) findViewById(R.id.spread_bottom);
		this.cutLineLayout = (ViewGroup) findViewById(R.id.cut_line_layout);
		this.releaseLayout = (ViewGroup) findViewById(R.id.product_potential_release_layout);
		this.integrationText = (TextView) findViewById(R.id.spread_integration);

		this.okButton = (Button) findViewById(R.id.spread_button_ok);
		this.nextButton = (Button) findViewById(R.id.button_next);
		this.nextButton.setOnClickListener(publishProductListener);
		this.okButton.setOnClickListener(confirmClickListener);

		getNavigationBarHelper().setup();
		getNavigationBarHelper().titleText.setText(R.string.text_product_potential_buyer);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setText(R.string.text_product_one_key_spread);
		getNavigationBarHelper().rightButton.setOnClickListener(oneKeySpreadListener);
		
		if(hasProduct){
			this.releaseLayout.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
		
		// 显示积分控件
		if (isChoose) {
			// Choose mode turns on selection in the adapter, shows the points bar starting at 0,
			// hides the one-key button, and sends row taps to itemClickListener.
			mAdapter.chooseMode = true;
			this.bottomLayout.setVisibility(View.VISIBLE);
			this.cutLineLayout.setVisibility(View.VISIBLE);
			this.getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

			mAdapter.setOnSelectionChangedListener(this);
			getListView().setOnItemClickListener(itemClickListener);
			
			this.integrationText.setText(getString(R.string.text_spread_consume_integration, 0));
		} else {
			// Outside choose mode, the header added by setupHeaderView during base setup is
			// removed again.
			if (headerView != null) {
				getListView().removeHeaderView(headerView);
			}
		}

		// Runs last, so Skip replaces the one-key label, listener and visibility set above,
		// including in choose mode, where the button had been made invisible.
		if (isReleaseProductComing) {
			getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().leftIcon.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightButton.setText(R.string.text_product_skip);
			getNavigationBarHelper().rightButton.setOnClickListener(skipListener);
		}
	}
	
	@Override
	public void onEventMainThread(ContactChangeEvent event) {
		super.onEventMainThread(event);
	}

	
}
