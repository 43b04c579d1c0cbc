/*
 * Collects a purchase request (product, brand, count, unit, description, region, contact phone,
 * industry with ingredients and crafts, up to four images) and sends it as a new purchase or, when
 * the intent flags a redeploy, as an update of an existing one. onCreate reads the intent extras,
 * then initViews wires listeners, fills fields from the passed purchase or from saved preferences,
 * and picks a default phone. The phone must pass a verification check, either against the user's
 * known and authorised numbers or by an SMS code round trip, before validateInput lets
 * submitPurchase run. Industry choices arrive as IndustrySelectedEvent objects and also decide the
 * unit, the auto-built product name and whether ingredient and craft codes are sent. Server
 * responses come back on callbacks that post UI work through mHandler or runOnUiThread.
 */
package com.quadavik.app.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.event.IndustrySelectedEvent;
import com.quadavik.event.PhoneSelectedEvent;
import com.quadavik.event.PurchasePromotionEvent;
import com.quadavik.event.PurchasePublishedEvent;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.bellatro.android.errors.ServiceException;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.dialog.InputDialogBuilder;
import com.bellatro.client.android.dialog.RegionPickerDialog;
import com.bellatro.client.android.adapter.PublishImageAdapter;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.image.ImageUrlUtils;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.util.InputValidator;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布采购信息
 *
 */
public class PublishPurchaseActivity extends AbstractBaseActivity implements
		View.OnFocusChangeListener {

	@ViewInject(R.id.bt_publish_purchase)
	Button publishButton;
	@ViewInject(R.id.purchase_toast)
	View purchaseToast;

	@ViewInject(R.id.editText_mrocurement_name)
	private EditText productNameEdit;
	@ViewInject(R.id.editText_mrocurement_count)
	private EditText countEdit;
	@ViewInject(R.id.tx_mrocurement_unit)
	private TextView unitText;
	@ViewInject(R.id.editText_mrocurement_info)
	private EditText infoEdit;
	@ViewInject(R.id.editText_mrocurement_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.tx_send_to_industry)
	private TextView industryText;// 所属行业
	@ViewInject(R.id.tx_mrocurement_complete_region)
	private TextView regionText;// 采购地区
	@ViewInject(R.id.editText_brand_name)
	private EditText brandEdit;// 采购品牌
	@ViewInject(R.id.button_mobile_validate)
	private Button mobileValidateButton;
	@ViewInject(R.id.gridview)
	private ExpandGridView imageGridView;
	@ViewInject(R.id.tx_purchase_top)
	private TextView topPromoText;
	@ViewInject(R.id.ln_product)
	private LinearLayout productLayout; // 产品选择布局

	/**
	 * Purchase passed in the intent; read by fillFromPurchase, hasUnsavedChanges and
	 * submitPurchase in redeploy mode, where its mId names the record to update.
	 */
	PurchaseAdapterBean purchaseBean;

	/**
	 * Display strings for the chosen ingredient and craft names, joined with 、 by the industry
	 * event handler; also passed back to the industry chooser.
	 */
	public String ingredientData; // 原料名称
	public String craftData; // 工艺名称
	/**
	 * Comma-joined industry codes of the current selection; written to preferences after a
	 * successful publish and split back into industryList by fillFromPurchase.
	 */
	public String categoryData; // 分类名称
	/**
	 * Comma-joined ingredient and craft names, the form stored in preferences; the event handler
	 * derives them from the 、-joined display strings.
	 */
	public String savedIngredient; // 保存的原料名称
	public String savedCraft; // 保存的工艺名称

	private PublishImageAdapter imageAdapter; // 图片资源
	/**
	 * Static, so the capture target is shared by every instance in the process; takePhoto sets
	 * both before launching the camera and onActivityResult reads cameraFile for request code 200.
	 */
	private static File cameraFile; // 摄像头文件
	private static Uri cameraUri; // 摄像头的Uri对象
	private Animation showAnimation;
	private Animation hideAnimation;

	/**
	 * Snapshots of the form fields, refreshed on submit, on focus loss and, for phone, on every
	 * text change; validateInput and submitPurchase read these rather than the views.
	 */
	private String productName;
	private String count;
	private String info;
	private String phone;
	private String brand;
	private String unit = "";
	private String region = "";
	private String province = "";
	private String city = "";
	/**
	 * Baselines taken once (only while still empty) for the redeploy branch of hasUnsavedChanges
	 * and for the region and phone comparisons.
	 */
	private String defaultPhone = "";
	private String defaultIndustry = "";
	private String defaultRegion = "";
	/**
	 * True when the current phone matches the account, a verified phone recorded by the SMS flow,
	 * or a contact number whose authCode bit is set; validateInput refuses to publish otherwise.
	 */
	private boolean phoneVerified = false;
	/**
	 * Phone that last passed SMS verification here; checkPhoneVerified keeps accepting it if the
	 * user edits the field away and back.
	 */
	private String verifiedPhone;
	private boolean openFromBottom;
	/**
	 * Set only when camera or gallery adds an image; in redeploy mode it is the one image signal
	 * hasUnsavedChanges checks.
	 */
	private boolean imagesChanged;
	private boolean isRedeploy;//是否重新发布
	/**
	 * Industry codes in selection order; the first entry decides the fabric rules for units,
	 * required images and the product name.
	 */
	ArrayList<String> industryList = new ArrayList<String>();//保存行业
	/**
	 * Parenthesised ingredient/craft names appended to the industry label, e.g. ingredients X、Y
	 * and craft Z give (X、Y、Z).
	 */
	private String industrySuffix = "";//产品后缀 (原料、工艺)
	/**
	 * Ingredient and craft codes sent with the request; the event handler empties them again for
	 * industries that are not fabric-only.
	 */
	JSONArray ingredientJson=new JSONArray();//保存原料工艺
	JSONArray craftJson=new JSONArray();//保存加工工艺


	/**
	 * Submit handler; the clicked flag drops repeated taps while a submission is starting and is
	 * released at once on a failed check or 750 ms after submitPurchase is called.
	 */
	private final View.OnClickListener submitClickListener = new View.OnClickListener() {
		boolean clicked;

		@Override
		public void onClick(View v) {
			if (clicked) {
				return;
			}
			clicked = true;

			// Fields are re-read here because focus-loss snapshots may be stale when the user taps
			// submit straight from a field.
			productName = productNameEdit.getText().toString().trim();
			count = countEdit.getText().toString().trim();
			info = infoEdit.getText().toString().trim();
			phone = phoneEdit.getText().toString().trim();
			brand = brandEdit.getText().toString().trim();
			unit = unitText.getText().toString().trim();

			/** 验证输入信息 */
			if (validateInput()) {
				clicked = false;
				return;
			}
			// Fabric industries also need at least one image; other industries may publish without
			// pictures.
			if(industryList != null && !industryList.isEmpty() && ProductIndustryConstantNew.isFabricIndustry(industryList.get(0))){
				if(imageAdapter.getImageCount()==0){
					Toast.makeText(getMainActivity(), R.string.tips_purchase_picture_can_not_be_empty, Toast.LENGTH_SHORT).show();
					clicked = false;
					return;
				}
			}
			submitPurchase();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					clicked = false;
				}
			}, 750);
		}

	};
	

	/**
	 * 验证单位
	 */
	View.OnClickListener regionClickListener = new View.OnClickListener() {

		// Opens the unit picker, not a region picker; the last argument tells the picker whether
		// the first industry is fabric, and is false when no industry is chosen yet.
		@Override
		public void onClick(View v) {
			getActivityHelper().showUnitPickerDialog(v,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unit = ((RegionPickerDialog)dialog).getFirstWheel().getSelectedText();
					unitText.setText(unit);
				}
			},industryList.size()>0 ? ProductIndustryConstantNew.isFabricIndustry(industryList.get(0)):false);
			
		}
	};

	public final View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for confirmation only when hasUnsavedChanges finds an edit; the same dialog is
			// built again in onKeyDown for the back key.
			if (hasUnsavedChanges()) {
				new ConfirmDialogBuilder(getMainActivity())
						.setMessage(R.string.text_purchasing_publish_iscancel_message)
						.setNegativeButton(R.string.text_cancel, DialogListeners.CANCEL)
						.setPositiveButton(R.string.text_abandon, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			} else {
				finish();
			}
		}
	};

	/**
	 * 验证电话号码
	 */
	final View.OnClickListener validateClickListener = new View.OnClickListener() {

		// Requests an SMS code for phone with type 2; the response messageCode, read from the
		// Result object with -1 as the default, picks the next step.
		void sendValidateCode() {
			getAppService().requestMobileValidateCode(2 /* 手机认证 */, phone, new ApiCallback() {

				public void handleResult(JSONObject object,
						ServiceCallback.RequestInfo requestInfo)
						throws Exception {
					int resultCode = JSONUtils
							.getInt(JSONUtils.getJSONObject(object, "Result",
									JSONUtils.EMPTY_JSONOBJECT),
									"messageCode", -1);
					getActivityHelper().dismissProgressDialog();

					// Code 2 opens the code entry dialog; 1010004 marks the phone verified without
					// a dialog; anything else shows an error.
					if (resultCode == 2) {
						// The callback may not be on the main thread, so dialogs and button
						// updates are handed to runOnUiThread.
						runOnUiThread(showInputDialog);

					} else if (resultCode == 1010004) {
						phoneVerified = true;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateValidateButton();
							}
						});

					} else {
						// ErrorCode supplies the default text, and codes 1010001 and 1010002 are
						// given their own messages; showErrorDialog reads this field, so it must
						// be set before the runnable is posted.
						errorMessage = ErrorCode.getMessage(resultCode);
						if (resultCode == 1010001) {
							errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
						} else if (resultCode == 1010002) {
							errorMessage = "你的手机已被绑定，请重新输入。";
						}

						runOnUiThread(showErrorDialog);
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object result,
						ServiceCallback.RequestInfo requestInfo)
						throws Exception {
					// Both ApiCallback subclasses route onFinish into handleResult, casting the
					// result to a JSONObject.
					handleResult((JSONObject) result, requestInfo);
				}
			});
		}

		// Shared between handleResult and showErrorDialog; an empty message makes showErrorDialog
		// show nothing.
		String errorMessage;

		final Runnable showInputDialog = new Runnable() {

			@Override
			public void run() {
				new InputDialogBuilder(getMainActivity())
						.setTitleText(getMainActivity().getString(
								R.string.text_input_your_validate_code))
						.setPositiveButton(R.string.text_validate,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int o) {
										String inputCode = ((InputDialogBuilder) dialog)
												.getInputText().trim();
										// An empty entry keeps the dialog open with a hint; a
										// non-empty one shows progress, sends it to verifyCode and
										// closes the dialog.
										if (StringUtils.isNotEmpty(inputCode)) {
											getActivityHelper()
													.showProgressDialog(R.string.text_validating);
											verifyCode(inputCode);
											dialog.dismiss();
										} else {
											getActivityHelper().showMessage("请输入验证码");
										}
									}
								}).setInputType(InputType.TYPE_CLASS_NUMBER).show();
			}
		};

		final Runnable showErrorDialog = new Runnable() {

			@Override
			public void run() {
				if (StringUtils.isNotEmpty(errorMessage)) {
					new ConfirmDialogBuilder(getMainActivity())
							.setMessageText(errorMessage)
							.setPositiveButton(R.string.text_ok, DialogListeners.OK).setCancelable(true)
							.show();
				}

			}
		};

		// Checks the typed code for phone; messageCode 2 records phone as verifiedPhone, then
		// rechecks and refreshes the button on the main thread, while any other code only toasts a
		// failure.
		void verifyCode(String inputCode) {
			getAppService().verifyMobileValidateCode(inputCode, phone,
					new ApiCallback() {

						public void handleResult(JSONObject object,
								ServiceCallback.RequestInfo requestInfo)
								throws Exception {
							int resultCode = JSONUtils
									.getInt(JSONUtils.getJSONObject(object,
											"Result", JSONUtils.EMPTY_JSONOBJECT),
											"messageCode", -1);
							getActivityHelper().dismissProgressDialog();

							if (resultCode == 2) {
								// Must be set before checkPhoneVerified runs, since that method
								// compares phone with verifiedPhone.
								verifiedPhone = phone;

								mHandler.post(new Runnable() {

									@Override
									public void run() {
										checkPhoneVerified();
										updateValidateButton();
									}
								});

							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												getMainActivity(),
												R.string.text_validate_failure_please_try_again,
												Toast.LENGTH_SHORT).show();
									}
								});

							}

						}

						@Override
						public void onFinish(Object result,
								ServiceCallback.RequestInfo requestInfo)
								throws Exception {
							handleResult((JSONObject) result, requestInfo);
						}
					});
		}

		@Override
		public void onClick(View v) {
			getActivityHelper().showProgressDialog(R.string.text_sending_validate_code);
			sendValidateCode();
		}

	};

	private final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

		/** 从相机拍摄 */
		void takePhoto() {
			// Capture target in the app cache directory, named with the current time so each shot
			// gets a new file; EXTRA_OUTPUT makes the camera write the image there.
			cameraFile = new File(getAppService().getCacheDir() + "/take_"
					+ System.currentTimeMillis() + ".jpg");
			cameraUri = Uri.fromFile(cameraFile);
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 200 is the one onActivityResult matches for camera results.
			startActivityForResult(cameraIntent, 200);
		}

		/** 从图库选取 */
		void pickFromGallery() {
			Intent intent = new Intent(PublishPurchaseActivity.this,
					MainActivity.class);
			// Gallery limit is what is left of four images, e.g. with one image already added the
			// chooser allows three more.
			intent.putExtra("max_count",
					4 - imageAdapter.getImageCount());
			// Request code 202 is the one onActivityResult matches for gallery results.
			startActivityForResult(intent, 202);
		}
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			final String[] choices = new String[] {
					getString(R.string.text_take_photo_by_camera),
					getString(R.string.text_take_photo_by_gallery),
					getString(R.string.text_cancel) };

			// The adapter tells image cells from the add cell; tapping an image opens a browser
			// over all current paths starting at the tapped position.
			if (imageAdapter.isImageItem(position)) {// 点击图片
				Intent i = new Intent(PublishPurchaseActivity.this,
						ImageBrowseChooseActivity.class);

				ArrayList<String> paths = imageAdapter.getImagePaths();
				i.putStringArrayListExtra("extra_images", paths);
				i.putExtra("extra_index", position);
				i.putExtra("extra_show_bottom", false);
				startActivity(i);
			} else if (imageAdapter.isAddItem(position)) {// 点击+号
				AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());

				builder.setItems(choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Choice indexes follow the choices array: 0 camera, 1 gallery, 2 cancel
						// falls to default and only closes the dialog.
						switch (which) {
						case 0:// 相机拍摄
							takePhoto();
							break;

						case 1:// 从图库选取
							pickFromGallery();
							break;

						default:
							break;
						}
						dialog.dismiss();
					}
				});

				builder.show();
			}
		}
	};

	/**
	 * 发布采购信息
	 */
	private void submitPurchase() {
		
		// Callback for both publish and update; parseResult stores code and dataId in fields so
		// the posted runnable can read them.
		final ApiCallback callback = new ApiCallback() {

			int code;
			int dataId;
			
			final void parseResult(JSONObject object) throws JSONException {
				JSONObject jo = JSONUtils.getJSONObject(object, "Result",
						JSONUtils.EMPTY_JSONOBJECT);
				// A missing Result or code yields -1, which the runnable treats as failure; only 0
				// counts as success.
				code = JSONUtils.getInt(jo, "code", -1);
				// An update keeps the existing record id; a new publish takes the id from the
				// response data, or -1 if absent.
				if(isRedeploy && purchaseBean!=null){
					dataId = purchaseBean.mId;
				}else{
					dataId = JSONUtils.getInt(jo, "data", -1);
				}
				
			}

			public void handleResult(
					final JSONObject object,
					ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				getActivityHelper().dismissProgressDialog();
				parseResult(object);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// On success the chosen category, ingredients and crafts are saved per
						// user id so the next new publish starts with them (read back in
						// fillFromPurchase); a redeploy just closes, a new publish opens the
						// created purchase.
						if (code == 0) {
							EventBus.getDefault().post(new PurchasePublishedEvent());
							SharedPreferences sp = getSharedPreferences("_myPurchasePublishCategory__"+getCurrentUser().uid, MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("_myPurchasePublishCategory", categoryData);
							editor.putString("_myPurchasePublishIngredient", savedIngredient);
							editor.putString("_myPurchasePublishCraft", savedCraft);
							editor.commit();
							if (isRedeploy) {
								finish();
							}else{
								openPurchase(dataId);// 打开我的采购单
							}
							
						} else {
							getActivityHelper()
									.showFailureMessage(R.string.text_publish_failure);
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(Object result,
					ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				handleResult((JSONObject) result, requestInfo);
			}
		};

		// Image ids and URLs come from the adapter; the update call sends both while the new
		// publish call sends only ids.
		JSONArray picIds = imageAdapter.getPicIds();
		JSONArray picUrls = imageAdapter.getPicUrls();

		getActivityHelper().showProgressDialog(R.string.text_publishing);
		
		// Both calls send industry codes built from industryList and only city as the location,
		// together with the ingredient and craft code arrays.
		if(isRedeploy){
			getAppService().updatePurchase(purchaseBean.mId,
					ProductIndustryConstantNew.getCodesString(industryList),
					productName, brand, count, unit, info, city, phone,
					picIds,picUrls,true,craftJson,ingredientJson,callback);
		}else{
			getAppService().publishPurchase(ProductIndustryConstantNew.getCodesString(industryList),
					productName, brand, count, unit, info, city, phone,
					picIds,craftJson,ingredientJson,callback);
		}
		
	}

	/**
	 * Requires phone to be non-null; every caller sets it first. The account number and
	 * verifiedPhone pass outright; otherwise a contact number passes only if its authCode bit is
	 * set.
	 */
	private void checkPhoneVerified() {

		phoneVerified = phone.equals(getCurrentUser().account)
				|| phone.equals(verifiedPhone);
		// 是否达到要求
		if (!phoneVerified) {
			// Bits 3 to 6 of authCode cover mobilePhone and the three other phones, e.g. authCode
			// 24 (binary 11000) has bits 3 and 4 set, so both mobilePhone and otherPhone1st count
			// as verified.
			if (phone.equals(getCurrentUser().mobilePhone)
					&& (getCurrentUser().authCode >> 3) % 2 == 1) {// 认证过手机
				phoneVerified = true;
			} else if (phone.equals(getCurrentUser().otherPhone1st)
					&& (getCurrentUser().authCode >> 4) % 2 == 1) {// 认证过第1个联系电话
				phoneVerified = true;
			} else if (phone.equals(getCurrentUser().otherPhone2nd)
					&& (getCurrentUser().authCode >> 5) % 2 == 1) {// 认证过第2个联系电话
				phoneVerified = true;
			} else if (phone.equals(getCurrentUser().otherPhone3rd)
					&& (getCurrentUser().authCode >> 6) % 2 == 1) {// 认证过其他联系电话
				phoneVerified = true;
			}
		}

	}

	/**
	 * Hidden first, then shown in one of two styles: a disabled flat label when verified, or a
	 * button visible only when a phone is entered; INVISIBLE keeps its layout space.
	 */
	private void updateValidateButton() {
		mobileValidateButton.setVisibility(View.GONE);

		// Despite the name this is 10 dp converted to pixels, used as side padding in the
		// unverified style.
		final int small5dp = DisplayUtil.dip2px(10, getResources()
				.getDisplayMetrics().density);
		if (phoneVerified) {
			mobileValidateButton.setVisibility(View.VISIBLE);
			mobileValidateButton.setEnabled(false);
			mobileValidateButton.setBackgroundResource(R.color.transparent);
			mobileValidateButton.setText(R.string.text_already_validate);
			mobileValidateButton.setTextColor(getResources().getColor(
					R.color.gray_t));
			mobileValidateButton.setPadding(0, 0, 0, 0);
		} else {
			mobileValidateButton.setVisibility(StringUtils.isNotEmpty(phone) ? View.VISIBLE
					: View.INVISIBLE);
			mobileValidateButton.setEnabled(true);
			mobileValidateButton
					.setBackgroundResource(R.drawable.silver_button_3_background);
			mobileValidateButton.setText(R.string.text_validate);
			mobileValidateButton.setTextColor(getResources().getColor(
					R.color.text_dark_color));
			mobileValidateButton.setPadding(small5dp, 0, small5dp, 0);
		}
	}

	/**
	 * Redeploy mode compares each field with the loaded purchase and the recorded baselines; new
	 * mode counts any non-empty field, any chosen industry, any image, a unit other than 件, or a
	 * region or phone different from its default.
	 */
	private boolean hasUnsavedChanges() {
		if(isRedeploy){
			return !productNameEdit.getText().toString().equals(purchaseBean.mProductName) ||
					!brandEdit.getText().toString().equals(purchaseBean.mBrand) ||
					!industryText.getText().toString().equals(defaultIndustry) ||
					!countEdit.getText().toString().equals(NumberUtils.toString(purchaseBean.mPurchaseCount)) ||
					!unitText.getText().toString().equals(purchaseBean.mUnit) ||
					!infoEdit.getText().toString().equals(purchaseBean.mDescription) ||
					!regionText.getText().toString().equals(defaultRegion) ||
					!phoneEdit.getText().toString().equals(defaultPhone) || imagesChanged ;
		}else{
			return StringUtils.isNotEmpty(productNameEdit.getText().toString())||
					StringUtils.isNotEmpty(brandEdit.getText().toString()) ||
					industryList.size()>0||
					StringUtils.isNotEmpty(countEdit.getText().toString())  ||
					!unitText.getText().toString().equals("件") ||
					StringUtils.isNotEmpty(infoEdit.getText().toString()) || imageAdapter.getImageCount()>0 ||
					!regionText.getText().toString().equals(defaultRegion) ||
					!phoneEdit.getText().toString().equals(defaultPhone);
		}
	}

	/*** 获取默认地区 */
	public void loadDefaultRegion() {
		// Local copies shadow the fields of the same name; only the city field is assigned below.
		final String province = getCurrentUser().province;
		final String city = getCurrentUser().city;
		if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
			// A province equal to its city is shown once, e.g. province and city both 上海 give 上海,
			// while 广东 and 深圳 give 广东,深圳.
			if (city.equals(province)) {
				regionText.setText(province);
				region = province;

			} else {
				regionText.setText(province + "," + city);
				region = province + "," + city;
			}
			this.city = city;
			// The baseline is captured once, so later calls don't move what hasUnsavedChanges
			// compares against.
			if (StringUtils.isEmpty(defaultRegion)) {
				defaultRegion = region;
			}
			regionText.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 打开指定id的采购单
	 * 
	 * @param purchaseingId
	 */
	public void openPurchase(final int purchaseingId) {

		// Loads the purchase just created and opens its detail screen, then finishes this
		// activity; a ServiceException on load also finishes it.
		final ApiCallback callback = new ApiCallback() {

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
				if (e instanceof ServiceException) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing()) {
								finish();
							}
						}
					});
				}
			}

			public void handleResult(
					JSONObject object,
					ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				getActivityHelper().dismissProgressDialog();
				JSONObject result = JSONUtils.getJSONObject(object,
						"Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject data = JSONUtils.getJSONObject(result, "data",
						JSONUtils.EMPTY_JSONOBJECT);

				JSONUtils.getJSONArray(data, "bidInfoList",
						JSONUtils.EMPTY_JSONARRAY);

				// The response data is wrapped in a PurchaseAdapterBean with -1 as its second
				// argument and passed as extra_purchase_obj.
				PurchaseAdapterBean adapterBean = new PurchaseAdapterBean(data,
						-1);
				Intent intent = new Intent();
				intent.setClass(getMainActivity(),
						MyPurchaseContentActivity.class);
				intent.putExtra("extra_purchase_obj", adapterBean);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("extra_is_show_dialog", true);
				startActivity(intent);

				// finish is posted so it runs on the main thread after the detail activity has
				// been started.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}

			@Override
			public void onStart() {
				getActivityHelper().showProgressDialog(R.string.text_loading);
			}

			@Override
			public void onFinish(Object result,
					ServiceCallback.RequestInfo requestInfo)
					throws Exception {
				handleResult((JSONObject) result, requestInfo);
			}
		};

		getAppService().getPurchaseDetail(purchaseingId, callback);
	}

	/**
	 * Order matters: listeners are attached before fillFromPurchase and loadDefaultPhone, so text
	 * set there runs the watchers and the phone check.
	 */
	public void initViews() {
		if (isRedeploy) {
			publishButton.setText(R.string.text_edit_purchasing_info);
		}
		publishButton.setOnClickListener(submitClickListener);
		productNameEdit.setOnFocusChangeListener(this);
		countEdit.setOnFocusChangeListener(this);
		infoEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);

		// 默认地区
		loadDefaultRegion();

		// Every edit re-snapshots phone and reruns the verification check, so changing the number
		// drops the verified state until it matches a known or verified number again.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phone = s.toString().trim();

				checkPhoneVerified();
				updateValidateButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Keeps count a plain decimal: 12.345 is cut to 12.34, a lone . becomes 0., and 05 becomes
		// 0 while 0.5 is left alone; setText calls here rerun the watcher, which then finds
		// nothing more to change.
		countEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				 if (s.toString().contains(".")) {
					 // Counts digits after the point, e.g. 12.345 has length 6 and point index 2,
					 // so 6 - 1 - 2 = 3 > 2 and the text is cut at index 5.
					 if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						 s = s.toString().subSequence(0,
								 s.toString().indexOf(".") + 3);
						 countEdit.setText(s);
						 countEdit.setSelection(s.length());
					 }
				 }
			 // substring(0) returns the whole trimmed text, so this only matches text that is
			 // exactly a dot.
			 if (s.toString().trim().substring(0).equals(".")) {
				 s = "0" + s;
				 countEdit.setText(s);
				 countEdit.setSelection(2);
			 }

			 if (s.toString().startsWith("0")
					 && s.toString().trim().length() > 1) {
				 // A leading zero may only be followed by a point; otherwise everything after the
				 // zero is dropped.
				 if (!s.toString().substring(1, 2).equals(".")) {
					 countEdit.setText(s.subSequence(0, 1));
					 countEdit.setSelection(1);
					 return;
				 }
			 }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 验证单位
		unitText.setOnClickListener(regionClickListener);

		// 验证地区
		regionText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on ACTION_UP and returns false so the touch is not consumed; the picked
				// province and city are joined the same way as in loadDefaultRegion.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					getActivityHelper().hideSoftInput(regionText);

					getActivityHelper().showRegionPickerDialog(v,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							province = ((RegionPickerDialog) dialog).getFirstWheel().getSelectedText();
							city = ((RegionPickerDialog) dialog).getSecondWheel().getSelectedText();

							if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
								if (city.equals(province)) {
									regionText.setText(province);
									region = province;

								} else {
									regionText.setText(province + "," + city);
									region = province + "," + city;
								}
								regionText.setTextColor(Color.BLACK);
							}
						}
					});
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		industryText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Opens the industry chooser with the current selection, category and
					// ingredient and craft names, using request code 212.
					Intent intent = new Intent();
					intent.setClass(getMainActivity(), IndustryChooseNewActivity.class);
					intent.putExtra("extra_choose_mode", 2);
					intent.putStringArrayListExtra("extra_industry_list", industryList);
					intent.putExtra("extra_is_choose_ingredient", true);
					intent.putExtra("extra_need_drawer", true);
					intent.putExtra("extra_choose_one_category", categoryData);
					intent.putExtra("extra_ingredient_data", ingredientData);
					intent.putExtra("extra_craft_data", craftData);
					startActivityForResult(intent,212);
					break;

				default:
					break;
				}
				return false;
			}
		});

		mobileValidateButton.setOnClickListener(validateClickListener);

		// 初始化图片选择
		imageAdapter = new PublishImageAdapter(this, imageGridView);
		imageGridView.setOnItemClickListener(imageItemClickListener);
		imageGridView.setAdapter(imageAdapter);

		showAnimation = AnimationUtils
				.loadAnimation(getMainActivity(),
						R.anim.popupwindow_translucent_enter);
		hideAnimation = AnimationUtils
				.loadAnimation(getMainActivity(),
						R.anim.popupwindow_translucent_exit);

		fillFromPurchase();

		loadDefaultPhone();

	}

	/** 填充,如果是重新发布把采购的信息填充到发布·中 */
	public void fillFromPurchase() {
		// Runs only for a redeploy with a purchase; existing pictures with a path and a non-zero
		// id are registered by id before the image files are loaded.
		if (purchaseBean != null && isRedeploy) {
			if (purchaseBean.mPicBeans != null && !purchaseBean.mPicBeans.isEmpty()) {
				for (PublishPurchaseImageAdapterBean purchaseImageBean : purchaseBean.mPicBeans) {
					if (StringUtils.isNotEmpty(purchaseImageBean.mPath) && purchaseImageBean.mId!=0) {
						imageAdapter
								.addPicId(purchaseImageBean.mId);
					}
				}
			}

			getActivityHelper().showProgressDialog(R.string.text_loading);	
			if (StringUtils.isNotEmpty(purchaseBean.mPicList)) {
				// Image bytes come from the app cache or are downloaded and then cached, so the
				// adapter gets local file paths; loading stops once four images are held, and the
				// list refresh and progress dismissal are posted to the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < purchaseBean.mPicList.size(); i++) {
							String imageUrl = purchaseBean.mPicList.get(i);
							if(!StringUtils.isNotEmpty(imageUrl)){
								continue;
							}
							String key = ImageUrlUtils.toCacheKey(imageUrl);
							byte[] byteData = null;
							byteData = getAppService().getCache(key);
							if (byteData == null || byteData.length <= 0) {
								byteData = IOUtils.getByteArrayData(imageUrl);
	
							}
							if (byteData != null && byteData.length > 0) {
								getAppService().putCache(key, byteData);
								imageAdapter
										.addImage(new PublishPurchaseImageAdapterBean(
												getMainActivity(),
												getAppService().getCacheFile(key).getPath()));
								if(imageAdapter.getImageCount()==4){
									break;
								}
							}
						}

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								getActivityHelper().dismissProgressDialog();
								imageAdapter.notifyDataSetChanged();
							}
						});
					}
				}).start();

			}
			// Ingredient and craft names from the purchase seed the saved values set further down.
			ingredientData = purchaseBean.mIngredient;
			craftData = purchaseBean.mCraft;
			
			productNameEdit.setText(purchaseBean.mProductName);
			if(StringUtils.isNotEmpty(purchaseBean.mProductName)){
				productNameEdit.setSelection(purchaseBean.mProductName.length());
			}
			unit = purchaseBean.mUnit;
			unitText.setText(unit);
			brandEdit.setText(purchaseBean.mBrand);
			countEdit.setText(NumberUtils.toString(purchaseBean.mPurchaseCount));
			infoEdit.setText(purchaseBean.mDescription);
			province = purchaseBean.mProvince;
			city = purchaseBean.mCity;

			// An empty city falls back to the province, so the equality checks below have a value
			// to compare.
			if (StringUtils.isEmpty(city)) {
				city = purchaseBean.mProvince;
			}

			if (city.equals(getString(R.string.text_region_all))) {
				regionText.setText(province);
			} else {
				if (province != null && province.equalsIgnoreCase(city)) {
					regionText.setText(province);
				} else {
					regionText.setText(province + "," + city);
				}
			}
			regionText.setText(city);
			// The region shown after filling becomes the baseline and the current value, so an
			// unedited redeploy reports no region change.
			defaultRegion = regionText.getText().toString();
			regionText.setTextColor(Color.BLACK);
			region = regionText.getText().toString();
		}

		// A new publish restores the last successful category, ingredients and crafts from this
		// user's preferences; a redeploy takes them from the purchase.
		if (!isRedeploy) {
			SharedPreferences sp = getSharedPreferences("_myPurchasePublishCategory__"+getCurrentUser().uid, MODE_PRIVATE);
			categoryData = sp.getString("_myPurchasePublishCategory", "");
			savedIngredient = sp.getString("_myPurchasePublishIngredient", "");
			savedCraft = sp.getString("_myPurchasePublishCraft", "");

			ingredientData = savedIngredient;
			craftData = savedCraft;
		} else {
			categoryData = (purchaseBean != null ? purchaseBean.mCategory : "");
			savedIngredient = ingredientData;
			savedCraft = craftData;
		}

		if (StringUtils.isNotEmpty(categoryData)) {
			for (String str : categoryData.split(",")) {
				industryList.add(str);
			}
		}
		ArrayList<String> ingredientList = new ArrayList<String>();
		if (StringUtils.isNotEmpty(savedIngredient)) {
			String ingredientStrings[] = savedIngredient.split(",");
			for (String str : ingredientStrings) {
				ingredientList.add(str);
			}
		}
		ArrayList<String> crafList = new ArrayList<String>();
		if (StringUtils.isNotEmpty(savedCraft)) {
			String craftStrings[] = savedCraft.split(",");
			for (String str : craftStrings) {
				crafList.add(str);
			}
		}
		// The restored selection goes through the same handler as a chooser result, with this
		// class name as source so the handler's source check passes.
		onEventMainThread(new IndustrySelectedEvent(getClass().getName(),industryList,ingredientList,crafList));
	}

	public void loadDefaultPhone() {


		// Priority: the account number when it equals mobilePhone, then each authCode-verified
		// number, then any non-empty number in the same order.
		if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)
				&& getCurrentUser().mobilePhone.equals(getCurrentUser().account)) {
			phone = getCurrentUser().account;
		} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)
				&& (getCurrentUser().authCode >> 3) % 2 == 1) {// 认证过手机
			phone = getCurrentUser().mobilePhone;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)
				&& (getCurrentUser().authCode >> 4) % 2 == 1) {// 认证过第1个联系电话
			phone = getCurrentUser().otherPhone1st;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)
				&& (getCurrentUser().authCode >> 5) % 2 == 1) {// 认证过第2个联系电话
			phone = getCurrentUser().otherPhone2nd;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)
				&& (getCurrentUser().authCode >> 6) % 2 == 1) {// 认证过其他联系电话
			phone = getCurrentUser().otherPhone3rd;
		} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)) {
			phone = getCurrentUser().mobilePhone;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)) {
			phone = getCurrentUser().otherPhone1st;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)) {
			phone = getCurrentUser().otherPhone2nd;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)) {
			phone = getCurrentUser().otherPhone3rd;
		}if (StringUtils.isEmpty(defaultPhone)) {
			defaultPhone = phone;
		}
		if (StringUtils.isNotEmpty(phone)) {
			phoneEdit.setText(phone);
		}

	}

	/**
	 * 验证输入信息
	 * 
	 * @return 如果有错误，则返回true，否则返回false
	 */
	public boolean validateInput() {
		boolean hasError = false;
		String errorMsg = "";

		// Every check runs, and each failure overwrites errorMsg, so the toast shows the last
		// failing check in this order, e.g. with both product name and phone empty it reports the
		// product name.
		if (StringUtils.isEmpty(phone)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_phone_number);
			hasError = true;
		} else if (!InputValidator.isMobilePhone(phone)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_phone_number_error);
			hasError = true;
		} else if (!phoneVerified) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_phone_no_check);
			hasError = true;
		}

		if (StringUtils.isEmpty(region)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_complete_region);
			hasError = true;
		}

		if (StringUtils.isEmpty(info)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_pruchase_info);
			hasError = true;
		}

		if (StringUtils.isEmpty(unit)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_unit);
			hasError = true;
		}

		if (StringUtils.isEmpty(count)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_count);
			hasError = true;
		} else {
			// A valid count is reformatted through NumberUtils.DECIMAL_FORMAT and
			// StringUtils.doubleTrans and written back to the field before sending.
			count = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(count))));
			countEdit.setText(count);
		}

		if (industryList == null || industryList.isEmpty()) {
			errorMsg = getString(R.string.text_select_industies_title);
			hasError = true;
		}

		if (StringUtils.isEmpty(productName)) {
			errorMsg = getString(R.string.text_purchasing_publish_toast_pruchase_product_name);
			hasError = true;
		}

		if (hasError) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
					.show();
		}
		return hasError;
	}

	// 显示采购宣传框
	public void showPromotion() {

		// Does nothing when the banner view is absent or already showing, so repeated promotion
		// events don't restart it.
		if (purchaseToast == null || purchaseToast.getVisibility() == View.VISIBLE) {
			return;
		}
		purchaseToast.startAnimation(showAnimation);
		purchaseToast.setVisibility(View.VISIBLE);
		Random r = new Random();
		SharedPreferences sp = getSharedPreferences("________purchase_"+getCurrentUser().uid, MODE_PRIVATE);
		int ranPurchaseNum = sp.getInt("_1_", 0);
		// The shown number is kept per user and replaced when none is stored or the stored one is
		// over 12 hours old (12 × 60 × 60 × 1000 = 43,200,000 ms); nextInt(40000) + 10000 gives a
		// value from 10000 to 49999.
		if (ranPurchaseNum == 0
				|| (System.currentTimeMillis() - sp.getLong("time", 0)) > 12 * 60 * 60 * 1000) {// 随机生成一个12小时要变
			ranPurchaseNum = r.nextInt(40000) + 10000;
			sp.edit().putInt("_1_", ranPurchaseNum).commit();
			sp.edit().putLong("time", System.currentTimeMillis()).commit();
		}
		
		topPromoText.setText(getString(R.string.text_purchasing_publish_toast_promote1,String.valueOf(ranPurchaseNum)));
		// The banner hides itself 3000 ms after showing, if it is still visible.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (purchaseToast != null
						&& purchaseToast.getVisibility() == View.VISIBLE) {
					purchaseToast.startAnimation(hideAnimation);
					purchaseToast.setVisibility(View.GONE);
					purchaseToast.invalidate();
				}
			}
		}, 3000);

	}

	@Override
	protected int getActivityFinishAnimationAction() {
		// Chooses between 3 and 2 from the extra_openWithSlideFromBottom flag read in onCreate.
		return openFromBottom ? 3 : 2;
	}

	@Override
	public Activity getMainActivity() {
		// When this activity is hosted as a child, dialogs and intents use the parent activity.
		return getParent() != null ? getParent() : this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery paths from gallery_list are added on a worker thread; the adapter refresh and
		// dialog dismissal are posted back to the main thread.
		if (requestCode==202 ) {
			if(resultCode == RESULT_OK){
				new Thread(new Runnable() {

					@Override
					public void run() {
						
						getActivityHelper().showProgressDialog(R.string.text_loading_image);
						
						ArrayList<String> picList = data.getStringArrayListExtra("gallery_list");
						
						if (picList != null && picList.size() > 0) {
							for (String picItem : picList) {
									PublishPurchaseImageAdapterBean purchaseImageBean = new PublishPurchaseImageAdapterBean(getMainActivity(), picItem);
									imageAdapter.addImage(purchaseImageBean);
									imagesChanged = true;
							}
						}
						
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								imageAdapter.notifyDataSetChanged();
								getActivityHelper().dismissProgressDialog();
							}
						});
					}
				}).start();
				
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// A camera result is used only if the file set by takePhoto exists; otherwise a
				// toast reports that no photo was saved.
				if (cameraFile != null) {
					if (cameraFile.exists()) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								getActivityHelper()
										.showProgressDialog(R.string.text_loading_image);
								PublishPurchaseImageAdapterBean purchaseImageBean = new PublishPurchaseImageAdapterBean(
										PublishPurchaseActivity.this, cameraFile.getPath());
								imageAdapter.addImage(purchaseImageBean);
								imagesChanged = true;
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										imageAdapter.notifyDataSetChanged();
										getActivityHelper().dismissProgressDialog();
									}
								});
							}
						}).start();
					} else {
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so whatever the base onCreate does with views
		// finds this layout already in place.
		super.setContentView(R.layout.purchase_publish);
		super.onCreate(savedInstanceState);

		openFromBottom = getIntent().getBooleanExtra(
				"extra_openWithSlideFromBottom", false);
		// Extras are read before initViews because it and fillFromPurchase branch on isRedeploy
		// and purchaseBean.
		purchaseBean = (PurchaseAdapterBean) getIntent()
				.getSerializableExtra("extra_purchase_obj");
		isRedeploy = getIntent().getBooleanExtra(
				"extra_is_redeploypurchase", false);

		if (isRedeploy) {
			getNavigationBarHelper().titleView.setText(R.string.text_edit_purchasing_info);
		} else {
			getNavigationBarHelper().titleView.setText(R.string.text_purchasing_publish_title);
		}
		
		getNavigationBarHelper().showLeftButton();
		getNavigationBarHelper().leftButton.setOnClickListener(cancelClickListener);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().setRightTextButton(getString(R.string.text_spread_explanation), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PublishPurchaseActivity.this, ExplanationWebViewActivity.class).putExtra("extra_type", 2));
			}
		});
		initViews();

		// The promotion banner appears only for a new publish.
		if (!isRedeploy) {
			showPromotion();
		}
		
	}
	

	// ////////////////////////////////////////////////EventBus/////////////////////////////////////////
	// 采购宣传延时事件
	public void onEventMainThread(PurchasePromotionEvent event) {
		if (event != null) {
			showPromotion();
		}
	}
	/** 发布采购选择电话号码回调 */
	public void onEventMainThread(PhoneSelectedEvent event) {
		// Only type 1 events fill the phone field; setting the text runs the phone watcher.
		if (event != null && event.type == 1) {
			phoneEdit.setText(event.phone);
		}
	}
	/** 发布采购选择行业回调 */
	public void onEventMainThread(IndustrySelectedEvent event) {
		// Acts only on events whose source is this class name; event.ingredients and event.crafts
		// must be non-null, since their size is read.
		if (event != null && getClass().getName().equals(event.source)) {
			// 刷新行业
			categoryData = "";
			savedIngredient = "";
			savedCraft = "";

			if (event == null || event.industries == null || !getClass().getName().equals(event.source)){
				return;
			}
			
			// Fabric status of the old first industry; leaving fabric clears the auto-built
			// product name, and switching sets the unit to 米 on entering fabric or 件 on leaving
			// it.
			boolean originFabric = false;
			if(!industryList.isEmpty()){
				originFabric = ProductIndustryConstantNew.isFabricIndustry(industryList.get(0));
			}
			
			if(originFabric){
				productNameEdit.setText("");
			}
			
			industryList = event.industries;
			if (industryList != null && industryList.size() > 0) {
				
				boolean currentFabric = ProductIndustryConstantNew.isFabricIndustry(industryList.get(0));
				if(!originFabric && currentFabric){
					unitText.setText("米");
				}else if(originFabric && !currentFabric){
					unitText.setText("件");
				}
				industrySuffix  = "";
				ingredientData = "";
				craftData = "";
				if(event.ingredients.size() > 0){
					ingredientData = ProductIndustryConstantNew.getIngredientCodesName(event.ingredients);
					
					if(StringUtils.isNotEmpty(ingredientData)){
						// Names are shown joined with 、 but stored joined with commas, and the
						// code arrays are rebuilt only when names were found.
						ingredientData = ingredientData.replace(',','、');
						savedIngredient = ingredientData.replace('、', ',');
						ingredientJson = new JSONArray();
						for (String code : event.ingredients) {
							ingredientJson.put(code);
							
						}
					}
				}
				if (event.crafts.size() > 0) {
					craftData = ProductIndustryConstantNew.getIngredientCodesName(event.crafts);
					if(StringUtils.isNotEmpty(craftData)){
						craftData = craftData.replace(',','、');
						savedCraft = craftData.replace("、", ",");
						craftJson = new JSONArray();
						for (String code : event.crafts) {
							craftJson.put(code);
							
						}
					}
				}
				if(StringUtils.isNotEmpty(ingredientData) && StringUtils.isNotEmpty(craftData)){
					industrySuffix = "("+ingredientData+"、"+craftData+")";
				}else if(StringUtils.isNotEmpty(ingredientData)){
					industrySuffix = "("+ingredientData+")";
				}else if(StringUtils.isNotEmpty(craftData)){
					industrySuffix = "("+craftData+")";
				}
				String categoryText = ProductIndustryConstantNew.getCodesName(industryList, "、");
				StringBuilder categoryBuilder = new StringBuilder();
				// categoryData holds the codes joined with commas, e.g. codes A and B give A,B;
				// the label uses names joined with 、.
				for (int index = 0; index < industryList.size(); index++) {
					categoryBuilder.append(index == 0 ? "" : ",").append(industryList.get(index));
				}
				categoryData = categoryBuilder.toString();
				// Fabric-only industries get an automatic product name of category names plus
				// suffix and hide the product layout; others show it and clear the ingredient and
				// craft codes and the suffix so none are sent.
				if(ProductIndustryConstantNew.isFabricIndustry(industryList.get(0)) && !ProductIndustryConstantNew.isMaterialIndustry(industryList.get(0))){
					productNameEdit.setText(categoryText+industrySuffix);
					productLayout.setVisibility(View.GONE);
				}else{
					productLayout.setVisibility(View.VISIBLE);
					ingredientJson = new JSONArray();
					craftJson = new JSONArray();
					industrySuffix = "";
				}
				

				industryText.setText(categoryText+industrySuffix);
				
				// The first label shown becomes the baseline that hasUnsavedChanges compares in
				// redeploy mode.
				if (StringUtils.isEmpty(defaultIndustry)) {
					defaultIndustry = industryText.getText().toString();
				}
				industryText.setTextColor(Color.BLACK);
			}
			
			
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts on focus loss only: snapshots the field and, for count and phone, normalises or
		// checks the value.
		if (!v.hasFocus()) {

			switch (v.getId()) {
			case R.id.editText_mrocurement_name:
				productName = productNameEdit.getText().toString().trim();
				if (StringUtils.isEmpty(productName)) {
				}
				break;

			case R.id.editText_mrocurement_count:
				count = countEdit.getText().toString().trim();
				if (!StringUtils.isEmpty(count)) {
					// Same normalisation as validateInput, so the field shows the reformatted
					// count as soon as the user leaves it.
					count = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(count))));
					countEdit.setText(count);
				}
				break;
			case R.id.editText_mrocurement_info:
				info = infoEdit.getText().toString().trim();
				if (StringUtils.isEmpty(info)) {
				}
				break;

			case R.id.editText_mrocurement_phone:
				phone = phoneEdit.getText().toString().trim();

				if (!StringUtils.isEmpty(phone)) {
					if (!InputValidator.isMobilePhone(phone)) {
						Toast.makeText(this,
								getString(R.string.text_purchasing_publish_toast_phone_number_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back key mirrors the cancel button, confirming when there are unsaved edits; it is
		// always reported handled, while other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (hasUnsavedChanges()) {
				new ConfirmDialogBuilder(getMainActivity())
						.setMessage(R.string.text_purchasing_publish_iscancel_message)
						.setNegativeButton(R.string.text_cancel, DialogListeners.CANCEL)
						.setPositiveButton(R.string.text_abandon, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			} else {
				finish();
			}

			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
