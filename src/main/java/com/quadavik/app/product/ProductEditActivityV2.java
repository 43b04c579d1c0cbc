/*
 * Lets a seller create or edit a product: the form's fields, pictures, price tiers and phone
 * number are gathered here, sent to the app service in one save, and the pictures follow in a
 * second call. When the intent carries extra_product_json the screen is in edit mode and starts
 * from that product; otherwise it pre-fills the industry from the last publish, stored in
 * SharedPreferences named with the user's uid. Sub-screens report back through onActivityResult
 * request codes (200–202 pictures, 246 picture browse, 267 description, 268 price tier, 220 buyer
 * choice) and through EventBus events for industry, label and tier deletion. Picture state is
 * split across selectedImages for display, imageDataCache for encoded local files, and
 * existingImages with deletedImageIds for server pictures. A save runs the chain save, picture
 * upload, detail reload, then opens ProductSettingRedPacketAndBonusActivity.
 */
package com.quadavik.app.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.app.industrycontrols.MoreAppIndustryChooseActivity;
import com.quadavik.event.FinishEvent;
import com.quadavik.event.IndustrySelectedEvent;
import com.quadavik.event.ProductDetailRefreshEvent;
import com.quadavik.event.ProductLabelSelectedEvent;
import com.quadavik.bean.ProductSpec;
import com.quadavik.event.ProductSpecDeleteEvent;
import com.quadavik.event.ProductUpdateEvent;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductImageGridAdapter;
import com.bellatro.client.android.adapterbean.ProductInfoBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.dialog.InputDialogBuilder;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.FabricAndAutoPartsCode;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.likebamboo.imagechooser.ICApplication;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 产品编辑或发布界面
 */
public class ProductEditActivityV2 extends AbstractBaseActivity {

	/**
	 * Only used for the counter beside the name field, e.g. 12 typed characters show "12/60".
	 */
	private final int maxNameLength = 60;

	/**手机号是否已验证*/
	private boolean phoneVerified = false;

	/**已通过验证码验证的手机号*/
	private String validatedPhone;

	/**首图在图片列表中的位置*/
	public int selectedImageIndex = 0;

	/**
	 * Industry codes in chosen order, rebuilt from the comma-separated productIndustryCode before
	 * the chooser opens and replaced by onEventMainThread(IndustrySelectedEvent).
	 */
	ArrayList<String> industryList = new ArrayList<String>();
	/**
	 * Maps a local picture path to its Base64 JPEG text. loadImage writes it on the addImages
	 * worker thread and the UI thread reads it, hence the synchronized wrapper; collectFormInput
	 * turns each hit into an upload entry, and paths with no entry, such as server URLs, are left
	 * out.
	 */
	private Map<String, String> imageDataCache = Collections.synchronizedMap(new HashMap<String, String>());

	/**初始化的手机号码*/
	private String initialPhone = "";
	/**后台数据行业联盟编号*/
	private String industryUnionCode = "";

	/**
	 * Comma-separated industry codes of the product, e.g. "A,B"; its first code goes to the label
	 * screen, and a change of it clears the label and dynamic attributes.
	 */
	private String productIndustryCode = "";

	@ViewInject(R.id.re_layout)
	private View reLayout;

	@ViewInject(R.id.input_product_name)
	private EditText productNameInput;

	/**
	 * Trimmed copy of the name field, taken by collectFormInput just before validation.
	 */
	private String productName = "";
	@ViewInject(R.id.tx_product_name_length)
	private TextView productNameLength;

	/**
	 * productStore follows the last tier returned from the tier screen (code 268); productPrice
	 * starts from the edited product and is overwritten from the reloaded product detail after a
	 * save.
	 */
	private int productStore;
	private Double productPrice;

	@ViewInject(R.id.button_product_industry)
	private Button industryButton;
	@ViewInject(R.id.input_product_postage)
	private EditText postageInput;
	/**
	 * Read from the postage field by collectFormInput, with -1 as the fallback given to
	 * NumberUtils.getInt; a negative value blocks submitProduct.
	 */
	private int postage;
	private long expiryTime;
	/**
	 * Unit shared by every tier, taken from the last tier returned; slashes are removed before
	 * saving.
	 */
	private String productUnit = "";

	@ViewInject(R.id.product_label_layout)
	private View productLabelLayout;
	@ViewInject(R.id.text_product_label)
	private TextView productLabelText;

	/**
	 * Space-separated label text; shown with spaces turned into "，" and sent as the tag field.
	 */
	private String productLabel = "";

	@ViewInject(R.id.input_product_tel)
	private EditText telInput;

	/**
	 * Follows the phone field through its TextWatcher and is the number both validation calls and
	 * checkEditPermission read.
	 */
	private String mobilePhone = "";
	@ViewInject(R.id.product_intro_layout)
	private View productIntroLayout;

	@ViewInject(R.id.button_mobile_validate)
	private Button mobileValidateButton;

	private int productState;

	/**手机验证*/
	final View.OnClickListener validateClickListener = new View.OnClickListener() {

		// Written on the callback thread just before showMessage is posted, so the runnable shows
		// the latest error text.
		String message;
		final Runnable showValidateDialog = new Runnable() {

			@Override
			public void run() {
				// 2 is InputType.TYPE_CLASS_NUMBER, so the code box opens with a number keypad.
				// dismiss is called only when a non-empty code was typed; an empty entry only
				// shows a prompt.
				new InputDialogBuilder(getMainActivity())
						.setTitle(R.string.text_input_your_validate_code)
						.setPositiveButton(R.string.text_validate,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String code = ((InputDialogBuilder) dialog)
												.getInputText().trim();
										if (StringUtils.isNotEmpty(code)) {
											getActivityHelper()
													.showProgressDialog(R.string.text_validating);
											verifyValidateCode(code);
											dialog.dismiss();
										} else {
											getActivityHelper().showMessage(
													"请输入验证码");
										}
									}
								}).setInputType(2).show();
			}
		};

		final Runnable showMessage = new Runnable() {

			@Override
			public void run() {
				if (StringUtils.isNotEmpty(message)) {
					new ConfirmDialogBuilder(getMainActivity())
							.setMessageText(message)
							.setPositiveButton(R.string.text_ok, DialogListeners.dismissListener)
							.setCancelable(true).show();
				}
			}
		};

		@Override
		public void onClick(View v) {
			// The progress dialog is closed in requestValidateCode's onFinish whatever the message
			// code is.
			getActivityHelper().showProgressDialog(R.string.text_sending_validate_code);

			requestValidateCode();
		}

		void requestValidateCode() {
			// Sends the number as it stands at click time; the reply's Result.messageCode picks
			// the branch, -1 when missing.
			getAppService().sendMobileValidateCode(2, mobilePhone, new ApiCallback<JSONObject>() {
						@Override
						public void onFinish(JSONObject jo,
								RequestInfo mRequestInfo) throws Exception {
							int messageCode = JSONUtils
									.getInt(JSONUtils
											.getJSONObject(jo,
													"Result",
													JSONUtils.EMPTY_JSONOBJECT),
											"messageCode", -1);

							getActivityHelper().dismissProgressDialog();

							// On 2 the code input dialog opens; 1010004 marks the phone verified
							// without a code; any other code shows ErrorCode's text, with 1010001
							// and 1010002 given local wording.
							if (messageCode == 2) {
								runOnUiThread(showValidateDialog);

							} else if (messageCode == 1010004) {
								phoneVerified = true;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										updateValidateButton();
									}
								});
							} else {
								message = ErrorCode.getMessage(messageCode);
								if (messageCode == 1010001) {
									message = getString(R.string.error_must_enter_the_correct_mobile);
								} else if (messageCode == 1010002) {
									message = "你的手机已被绑定，请重新输入。";
								}
								runOnUiThread(showMessage);
							}
						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleException(e);
						}
					});
		}

		void verifyValidateCode(final String code) {
			// On messageCode 2 the number is stored as validatedPhone and checkEditPermission
			// re-derives phoneVerified from it on the main thread, so editing the phone field
			// later drops the verified state unless the number is typed back.
			getAppService().verifyMobileValidateCode(code, mobilePhone, new ApiCallback<JSONObject>() {
						@Override
						public void onFinish(JSONObject object, RequestInfo requestInfo) throws Exception {
							JSONObject jo = JSONUtils.getJSONObject(object, "Result", JSONUtils.EMPTY_JSONOBJECT);
							int messageCode = JSONUtils.getInt(jo, "messageCode", -1);

							getActivityHelper().dismissProgressDialog();

							if (messageCode == 2) {
								validatedPhone = mobilePhone;
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										checkEditPermission();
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
														Toast.LENGTH_SHORT)
												.show();
									}
								});
							}

						}
					});
		}

	};

	/**选择所在行业*/
	private final View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Rebuilding from productIndustryCode lets the chooser open with the current
			// selection; when the code is empty the list keeps what it had.
			if (StringUtils.isNotEmpty(productIndustryCode)) {
				industryList.clear();
                String[] iuCodes = productIndustryCode.split(",");
                for (String iuCode : iuCodes) {
                    industryList.add(iuCode);
                }
			}
			// App id 0 gets the full chooser with ingredient and craft data and the first code
			// preselected; any other app gets the simpler chooser. Neither is started for a
			// result; this screen takes the choice from an IndustrySelectedEvent naming this
			// class.
			if (App20Utils.getCurrentAppId() == 0) {
				intent = new Intent();
				intent.setClass(getMainActivity(),
						IndustryChooseNewActivity.class);
				intent.putExtra("extra_choose_mode", 2);
				intent.putStringArrayListExtra("extra_industry_list",
						industryList);
				intent.putExtra("extra_is_choose_ingredient", true);
				intent.putExtra("extra_need_drawer", true);
				intent.putExtra("extra_ingredient_data", ingredientData);
				intent.putExtra("extra_craft_data", craftData);
				intent.putExtra("extra_choose_one_category", firstIndustryCode);
				startActivity(intent);
			} else {
				intent = new Intent(getMainActivity(),
						MoreAppIndustryChooseActivity.class);
				intent.putStringArrayListExtra("extra_industry_list",
						industryList);
				startSlideUpActivity(intent);
			}
		}
	};

	/**返回*/
	final View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new ConfirmDialogBuilder(getMainActivity())
					.setMessage(R.string.confirm_are_you_sure_exit_edit_product)
					.setNegativeButton(R.string.text_cancel, DialogListeners.cancelListener)
					.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaving sets result code 6000 before finishing, the same value
							// onKeyDown uses.
							setResult(6000);
							finish();
						}
					}).show();
		}
	};

	/**产品标签*/
	private final View.OnClickListener labelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Labels need an industry, so without one only a tip is shown; only the first code is
			// sent, e.g. "A,B" gives "A". A chosen label is stored by
			// onEventMainThread(ProductLabelSelectedEvent).
			if (StringUtils.isEmpty(productIndustryCode)) {
				getActivityHelper().showTip(
						R.string.text_please_select_product_iu_code);
			} else {
				intent = new Intent(ProductEditActivityV2.this,
						ProductEditLabelActivity.class);
				intent.putExtra("extra_product_iu_code",
						productIndustryCode.split(",")[0]);
				intent.putExtra("extra_select_label", productLabel);
				startActivity(intent);
			}
		}
	};

    private boolean slideFromBottom;
    private boolean hintEditIndustry;

    /**产品品牌*/
    public String productBrand = "";

    /**产地*/
	public String productArea = "";

	/**货发地*/
	public String postArea = "";

	/**规格包装*/
	public String productPack = "";

	/**动态属性*/
	public String dynamicAttr = "";

	/**产品的自定义属性*/
	public String customAttr = "";

    /**产品简介*/
	public String productIntro = "";

    /**产品商城规格数据*/
    public String specJson = "";

    /**
     * Turns true once any description field is found filled and is never reset in this class; it
     * chooses between the "write in full" and "cannot be empty" tips in submitProduct.
     */
    private boolean descWritten = false;

	/**跳转到产品详细描述*/
	private final View.OnClickListener descClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Started with code 267; onActivityResult reads the same seven extra keys back into
			// these fields and rechecks completeness.
			Intent intent = new Intent(ProductEditActivityV2.this,
					ProductEditDescActivity.class);
			intent.putExtra("extra_product_industry", productIndustryCode);
			intent.putExtra("extra_product_brand", productBrand);
			intent.putExtra("extra_product_yieldly",
					productArea);
			intent.putExtra("extra_product_send_add", postArea);
			intent.putExtra("extra_product_pack", productPack);
			intent.putExtra("extra_product_dynamic_attr", dynamicAttr);
			intent.putExtra("extra_product_custom_attr",
					customAttr);
			intent.putExtra("extra_product_intro", productIntro);
			startActivityForResult(intent, 267);
		}
	};

	/**
	 * 保存
	 */
	final View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitProduct();
		}
	};

    /**
     * 删除商品
     */
    final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        /**
         * 删除商品
         */
        void requestDelete() {
            // Sends productId with an empty JSONArray; Result.messageCode 1 counts as success,
            // after which the current user's cached productList is reset to an empty JSON array
            // and saved.
            getActivityHelper().showProgressDialog(R.string.text_deleteing);

            getAppService().deleteProduct(productId, new JSONArray(), new ApiCallback<JSONObject>() {

                @Override
                public void onFinish(JSONObject jo, RequestInfo mRequestInfo)
                        throws Exception {
                    JSONObject result = JSONUtils.getJSONObject(jo,
                            "Result", JSONUtils.EMPTY_JSONOBJECT);
                    deleteResult = JSONUtils.getInt(result, "messageCode", -1);

                    if (deleteResult == 1) {
                        getCurrentUser().productList = JSONUtils.EMPTY_JSONARRAY
                                .toString();
                        getCurrentUser().save();
                    }
                    runOnUiThread(afterDelete);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleException(e);
                }
            });
        }

        // Set on the callback thread and read by afterDelete on the UI thread; -1 when the reply
        // has no messageCode.
        int deleteResult;
        final Runnable afterDelete = new Runnable() {

            @Override
            public void run() {
                getActivityHelper().dismissProgressDialog();
                // On any other code only the progress dialog closes; on success a FinishEvent is
                // posted, the screen finishes and the service callback is cleared.
                if (deleteResult == 1) {
                    Toast.makeText(getMainActivity(), R.string.text_delete_ok,
                            Toast.LENGTH_SHORT)
                            .show();

                    EventBus.getDefault().post(new FinishEvent());

                    finish();

                    getAppService().setServiceCallback((ServiceCallback) null);

                }

            }
        };

        @Override
        public void onClick(View v) {
            // Deleting needs a saved product; for a new one (productId -1) the click does nothing.
            if (productId > 0) {
                new ConfirmDialogBuilder(getMainActivity())
                        .setMessage(R.string.confrim_are_you_sure_delete_product)
                        .setNegativeButton(R.string.text_cancel,
                                DialogListeners.cancelListener)
                        .setPositiveButton(R.string.text_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        requestDelete();
                                    }
                                }).show();
            }
        }
    };

    /**产品的id,-1表示创建*/
	public int productId;
    /**
     * First of the chosen industry codes; used for the fabric check on the tier screen and
     * preselected in the full chooser.
     */
    public String firstIndustryCode;
    /**
     * Ingredient and craft names joined with "、", e.g. "a、b"; submitProduct splits them back into
     * chengfenAry and gongyiAry.
     */
    public String ingredientData;
    public String craftData;
	/**
	 * categoryCodes, savedIngredient and savedCraft mirror the chosen industry and are written to
	 * SharedPreferences after a successful save, so the next new product starts with them.
	 */
	public String categoryCodes;
	public String savedIngredient;
	public String savedCraft;
    /**
     * mainImageUrl holds the front picture when it is a server URL and mainImageData its Base64
     * text when it is a local file; a browse (code 246) sets one and clears the other.
     */
    public String mainImageUrl;
    public String mainImageData;

	/**
	 * Product being edited, parsed from extra_product_json; null for a new product, and editMode
	 * is derived from that.
	 */
	public ProductInfoBean productData;

    /**编辑模式*/
    public boolean editMode;
	private View wrapperLayout;

	private final NumberFormat priceFormat = NumberFormat.getInstance();
	/**富文本描述项*/
	@ViewInject(R.id.text_product_intro)
	private TextView productIntroText;
	@ViewInject(R.id.ln_product_spec_container)
	private LinearLayout specContainer;
	@ViewInject(R.id.button_delete)
	private Button deleteButton;
	private String productPicUrl = "";
	private String productDesc = "";

	/**
	 * Kept across submits so a second save reuses the same object; id is put for an existing
	 * product and removed otherwise.
	 */
	private JSONObject productJsonObject = null;

	/**
	 * Server pictures still attached to the product. removeExistingImage and removeImageByUrl
	 * replace the array instead of editing it, so a loop holding the old reference is not
	 * disturbed.
	 */
	private JSONArray existingImages = JSONUtils.EMPTY_JSONARRAY;
	/**
	 * newImages is rebuilt by collectFormInput from local pictures and deletedImageIds gathers ids
	 * of removed or replaced server pictures; these arrays, with updatedImages, go to
	 * saveProductImages.
	 */
	private JSONArray newImages = new JSONArray();
	private JSONArray updatedImages = new JSONArray();
	private JSONArray deletedImageIds = new JSONArray();

	/**
	 * Displayed pictures in order, mixing server URLs and local file paths; after a browse the
	 * first one is the front picture.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();

	private ProductImageGridAdapter imageAdapter;

	/** 拍照的图片 */
	private static Uri cameraUri;
	/** 拍照的图片 */
	private static File cameraFile;

	@ViewInject(R.id.gridview)
	private GridView imageGridView;
	/**
	 * The grid cell last tapped; loadImage does nothing while it is null, and handleCropResult
	 * writes the cropped picture into it.
	 */
	private ImageView pendingImageView;
	private String industryDisplayName = "";

	/**
	 * 执行activity的关闭动画
	 */
	@Override
	protected int getActivityFinishAnimationAction() {
		// 3 when the screen was opened with extra_openWithSlideFromBottom, else 2, matching the
		// close or back style chosen in setupViews.
		return slideFromBottom ? 3 : 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 202 gallery, 267 description, 268 price tier, 246 picture browse, 200
		// camera, 201 crop, 220 buyer choice after a new product.
		if (requestCode == 202) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// A null gallery_list is ignored by addImages.
			ArrayList<String> result = data.getStringArrayListExtra("gallery_list");
			addImages(result);
		} else if (requestCode == 267) {
			if (resultCode == RESULT_OK) {
				productBrand = data.getStringExtra("extra_product_brand");
				productArea = data.getStringExtra("extra_product_yieldly");
				postArea = data.getStringExtra("extra_product_send_add");
				productPack = data.getStringExtra("extra_product_pack");
				dynamicAttr = data.getStringExtra("extra_product_dynamic_attr");
				customAttr = data.getStringExtra("extra_product_custom_attr");
				productIntro = data.getStringExtra("extra_product_intro");

				// Refreshes the description summary for the returned values.
				checkDescriptionFull();
			}

		} else if (requestCode == 268) {
			if (resultCode == RESULT_OK) {
				// productUnit and productStore take the values of the tier just returned, so the
				// last edited tier wins.
				Object obj = data.getSerializableExtra("extra_product_spec");
				if (obj != null && obj instanceof ProductSpec) {
					ProductSpec spec = (ProductSpec) obj;
					productUnit = spec.getUnit();
					productStore = (int) spec.getStock();

					updateSpecView(spec);
					// Renumbering also resets each tier's index to its row, which updateSpecView
					// relies on next time.
					refreshSpecTitles();
				}
			}
		}
		else if (requestCode == 246)
		{
			if (resultCode == RESULT_OK) {
				selectedImages = data.getStringArrayListExtra("gallery_list");
				selectedImageIndex = data.getIntExtra("front_index", 0);
				// The chosen front picture moves to position 0: a string containing "http" sets
				// mainImageUrl, a local path sets mainImageData from imageDataCache. E.g. [p0, p1,
				// p2] with front_index 2 becomes [p2, p0, p1] and selectedImageIndex 0.
				if(selectedImages.isEmpty()==false){
					String mData=selectedImages.get(selectedImageIndex);
					if(mData.contains("http")){
						mainImageUrl=mData;
						mainImageData="";
					}else{
						mainImageData = imageDataCache.get(mData);
						mainImageUrl="";
					}
					mData = selectedImages.get(selectedImageIndex);
					selectedImages.remove(selectedImageIndex);
					selectedImages.add(0, mData);
					selectedImageIndex=0;
				}
				try {
					if (JSONUtils.isNotEmpty(existingImages)) {
						// 遍历开始时的图片列表，删除时 existingImages 会被替换
						JSONArray images = existingImages;
						// A server picture whose URL no longer appears in the returned list is
						// dropped from existingImages and, if its id is positive, queued in
						// deletedImageIds. E.g. existing ids 5 and 6 with only 6's URL returned
						// queues 5.
						for (int iIndex = 0; iIndex < images.length();
								iIndex++) {
							JSONObject jo = images.getJSONObject(iIndex);
							String url = JSONUtils.getString(jo, "url", "");
							boolean isDeleted = true;
							for (int i = 0; i < selectedImages.size(); i++) {
								if (url.equals(selectedImages.get(i))) {
									isDeleted = false;
								}
							}
							if (isDeleted) {
								removeExistingImage(jo);
								int id = JSONUtils.getInt(jo, "id", -1);
								if (id > 0) {
									deletedImageIds.put(id);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				imageAdapter.setImageList(selectedImages);
				imageAdapter.notifyDataSetChanged();
			}
		} else if (200 == requestCode) {
			if (RESULT_OK != resultCode) {
				return;
			}
			// cameraFile and cameraUri are the static fields set by takePhoto; with no file
			// recorded nothing is added, and a file the camera did not write shows a toast.
			if (cameraFile == null) {
				return;
			}
			if (cameraFile.exists() == false) {
				Toast.makeText(ProductEditActivityV2.this,
						R.string.error_system_camera_take_photo_no_saved,
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> paths = new ArrayList<String>();
			// The camera wrote to cameraUri, a file URI, so its path is handled like a gallery
			// path.
			paths.add(cameraUri.getPath());
			addImages(paths);
		} else if (requestCode == 201) {
			if (RESULT_OK != resultCode) {
				return;
			}

			try {
				// Errors while reading the crop are only logged.
				handleCropResult(data);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}

		} else if (requestCode == 220) {
			// Returning from the buyer chooser, opened after a new product's save, ends this
			// screen with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}

	}

    /**
     * Decodes and encodes each path on a worker thread, stopping at 8 pictures in all, then
     * appends the accepted paths on the main thread. E.g. with 6 pictures and 5 new paths only the
     * first 2 are processed. Each processed path is followed by a 500 ms pause, so the progress
     * dialog stays up at least that long per picture.
     */
    private void addImages(final List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Count taken before the thread starts; selectedImages itself changes only in the posted
        // runnable.
        final int currentCount = selectedImages.size();
        getActivityHelper().showProgressDialog(R.string.text_product_load_image);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<String> added = new ArrayList<String>();
                for (int i = 0; i < paths.size(); i++) {
                    if (currentCount + added.size() < 8) {
                        String path = paths.get(i);
                        loadImage(null, path, null);
                        // A failed decode leaves no data for the path, so it is not added.
                        if (pendingImageView == null || imageDataCache.containsKey(path)) {
                            added.add(path);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            // ignore.
                        }
                    }
                }
                // List and adapter updates are posted to the handler so they run on the UI thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        selectedImages.addAll(added);
                        imageAdapter.setImageList(selectedImages);
                        imageAdapter.notifyDataSetChanged();
                        getActivityHelper().dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

	/**
	 * Rebuilds existingImages without every entry whose id equals the given one; an entry without
	 * an id reads as -1, so passing such an entry removes every entry that also lacks one.
	 */
	private final void removeExistingImage(JSONObject imageData)
			throws JSONException {
		int id = JSONUtils.getInt(imageData, "id", -1);
		JSONArray newArray = new JSONArray();
		int count = existingImages.length();
		for (int index = 0; index < count; index++) {
			JSONObject jo = existingImages.getJSONObject(index);
			int id2 = JSONUtils.getInt(jo, "id", -1);
			if (id2 != id) {
				newArray.put(jo);
			}
		}
		existingImages = newArray;
		
	}

	/**
	 * Serializes every tier row into an object with title, stock and numbered pairs
	 * priceN/saleVolumeN in map order. E.g. {10.0→100, 9.0→500} gives price1 10.0, saleVolume1
	 * 100, price2 9.0, saleVolume2 500. A row whose title equals exceptTitle is left out, so the
	 * tier being edited is not among the others.
	 */
	private JSONArray buildSpecJson(String exceptTitle) {
		JSONArray ja = new JSONArray();
		try {
			for (int cIndex = 0; cIndex < specContainer.getChildCount(); cIndex++) {
				View view = specContainer.getChildAt(cIndex);
				Object tag = view.getTag();
				if (tag == null) {
					continue;
				}
				if (tag instanceof SpecViewHolder) {
					SpecViewHolder holder = (SpecViewHolder) tag;
					ProductSpec mSpec = holder.getSpec();
					if (mSpec == null) {
						continue;
					}
					JSONObject jo = new JSONObject();
					jo.put("title", mSpec.getTitle());
					jo.put("stock", mSpec.getStock());

					LinkedHashMap<Double, Long> priceAndStocks = mSpec.getPriceAndSaleVolumes();

					if (priceAndStocks != null && priceAndStocks.size() > 0) {
						Set<Double> keySet = priceAndStocks.keySet();
						Iterator<Double> mKeyIt = keySet.iterator();
						int tIndex = 1;
						while (mKeyIt.hasNext()) {
							Double price = mKeyIt.next();
							jo.put("price" + tIndex, price);
							jo.put("saleVolume" + tIndex,
									priceAndStocks.get(price));
							tIndex++;
						}
					}
					if (StringUtils.isEmpty(exceptTitle)
							|| (exceptTitle.equals(mSpec.getTitle()) == false)) {
						ja.put(jo);
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
		return ja;
	}

	/**
	 * Returns the thumbnail loadImage stored for a path, or null.
	 */
	public Bitmap getCachedBitmap(String path) {
		return bitmapCache.get(path);
	}

	/**
	 * Drops every server picture with this URL and queues its positive id for deletion; a local
	 * path matches no entry and leaves both arrays as they were.
	 */
	private final void removeImageByUrl(String imageUrl) throws JSONException {
		if (StringUtils.isEmpty(imageUrl)) {
			return;
		}
		JSONArray newArray = new JSONArray();
		int count = existingImages.length();
		for (int index = 0; index < count; index++) {
			JSONObject jo = existingImages.getJSONObject(index);
			String url = JSONUtils.getString(jo, "url", "");
			int imageId = JSONUtils.getInt(jo, "id", -1);
			if (url.equals(imageUrl) == false) {
				newArray.put(jo);
			} else {
				if (imageId > 0) {
					deletedImageIds.put(imageId);
				}
			}
		}
		existingImages = newArray;
		
	}

	/**
	 * Reads the fields into their members and rebuilds newImages on each call, one {file, format
	 * "jpg", description ""} entry per displayed picture that has encoded data; server URLs have
	 * none and are skipped.
	 */
	void collectFormInput() {
		// collect all views
		productName = productNameInput.getText().toString().trim();

		mobilePhone = telInput.getText().toString().trim();
		postage = NumberUtils.getInt(postageInput.getText().toString().trim(),
				-1);

		// collect images to upload
		newImages = new JSONArray();
		try {
			for (int i = 0; i < selectedImages.size(); i++) {
				String key = imageDataCache.get(selectedImages.get(i));
				if (StringUtils.isNotEmpty(key)) {
					JSONObject jo = new JSONObject();
					jo.put("file", key);
					jo.put("format", "jpg");
					jo.put("description", "");
					newImages.put(jo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks run in order and stop at the first failure, each with its own tip: name present and
	 * at least 10 characters, industry, complete description, at least one tier, postage not
	 * negative, pictures, phone, then phone verified.
	 */
	void submitProduct() {
		collectFormInput();
		if (StringUtils.isEmpty(productName)) {
			Toast.makeText(getMainActivity(),
					R.string.tips_product_name_can_not_be_empty,
					Toast.LENGTH_SHORT).show();
		} else if (productName.length() < 10) {
			getActivityHelper().showTip(R.string.tips_product_name_length_error);
		} else if (StringUtils.isEmpty(productIndustryCode)) {
			Toast.makeText(getMainActivity(),
					R.string.tips_product_industry_can_not_be_empty,
					Toast.LENGTH_SHORT).show();
		} else if (checkDescriptionFull() == false) {
			getActivityHelper()
					.showTip(descWritten ? R.string.tips_product_desc_write_full
							: R.string.tips_product_desc_can_not_be_emtpy);
		} else if (specContainer.getChildCount() <= 0) {
			getActivityHelper().showTip(R.string.text_please_add_product_spec);
		} else if (postage < 0) {
			Toast.makeText(getMainActivity(), R.string.tips_input_postage,
					Toast.LENGTH_SHORT).show();
		} else if (productId <= 0 && JSONUtils.isEmpty(newImages)) {
			Toast.makeText(getMainActivity(),
					R.string.tips_product_picture_can_not_be_empty,
					Toast.LENGTH_SHORT).show();
		} else if (productId > 0 && JSONUtils.isEmpty(existingImages)
				&& JSONUtils.isEmpty(newImages)) {
			Toast.makeText(getMainActivity(),
					R.string.tips_product_picture_can_not_be_empty,
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mobilePhone)) {
			Toast.makeText(getMainActivity(),
					R.string.tips_product_mobile_can_not_be_emtpy,
					Toast.LENGTH_SHORT).show();
		} else if (phoneVerified == false) {
			Toast.makeText(getMainActivity(),
					R.string.tips_product_please_validate_your_mobile,
					Toast.LENGTH_SHORT).show();
		} else {

			if (productJsonObject == null) {
				productJsonObject = new JSONObject();
			}
			try {
				if (productId > 0) {
					productJsonObject.put("id", productId);
				} else {
					productJsonObject.remove("id");
				}
				productJsonObject.remove("industryUnionCode");
				productJsonObject.put("productIUCode", productIndustryCode);
				JSONArray gongyiAry = new JSONArray();
				JSONArray chengfenAry = new JSONArray();
				if (StringUtils.isNotEmpty(craftData)) {
					// Names are split on "、", e.g. "a、b" becomes ["a","b"].
					String[] crafts = craftData.split("、");
					for (String str:crafts) {
						gongyiAry.put(str);
					}
				}
				if (StringUtils.isNotEmpty(ingredientData)) {
					String[] ingredients = ingredientData.split("、");
					for (String str:ingredients) {
						chengfenAry.put(str);
					}
				}
				productJsonObject.put("gongyiAry", gongyiAry);
				productJsonObject.put("chengfenAry", chengfenAry);
				productJsonObject.put("productName", productName);
				productJsonObject.put("tag", productLabel);
				productJsonObject.put("productBrand", productBrand);
                productJsonObject.put("productArea", productArea);
                productJsonObject.put("postArea", postArea);
                productJsonObject.put("pack", productPack);
                productJsonObject.put("description", productIntro);
				// replace removes every "/", e.g. "/kg" becomes "kg".
				if (productUnit.startsWith("/")) {
					productUnit = productUnit.replace("/", "");
				}
				productJsonObject.put("supportUnit", productUnit);
				productJsonObject.put("productStore", productStore);
				productJsonObject.put("postage", postage);
				productJsonObject.put("expiryTime", expiryTime);
				productJsonObject.put("mobile", mobilePhone);
				// dynamicAttr must be empty or valid JSON text here. A JSONException is caught and
				// only logged.
				productJsonObject.put("dynamicAttr", StringUtils.isEmpty(dynamicAttr)
						? new JSONObject() : new JSONObject(dynamicAttr));
                // Tier JSON goes to saveProduct as its own argument, not inside productJsonObject.
                specJson = buildSpecJson(null).toString();

			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}

			// RESULT_OK is set before the request is sent and is not changed by its outcome.
			setResult(RESULT_OK);
			// 1.上传到后台
			getAppService().saveProduct(productJsonObject, "", 0, specJson, customAttr, new ApiCallback<JSONObject>() {
						// Set in onFinish and read by showSaveFailure on the UI thread.
						int messageCode;
						final Runnable showSavedResult = new Runnable() {

							@Override
							public void run() {
								getActivityHelper().dismissProgressDialog();
								StringBuilder titles = new StringBuilder();
								if (StringUtils.isNotEmpty(productLabel)) {
									titles.append(productLabel);
								}
								if (StringUtils.isNotEmpty(productName)) {
									titles.append(",").append(productName);
								}
								if (StringUtils.isNotEmpty(productIntro)) {
									titles.append(",").append(productIntro);
								}
								if (StringUtils.isEmpty(productPicUrl)
										&& JSONUtils.isNotEmpty(existingImages)) {
									JSONObject jo = existingImages
											.optJSONObject(0);
									JSONUtils.getString(jo,
											"url", "");
								}

								// Stores the chosen industry, ingredient and craft in a file named
								// with the user's uid; onCreate reads the same keys to pre-fill
								// the next new product.
								SharedPreferences preferences = getSharedPreferences(
										"_myProductPublishCategory__"
												+ getCurrentUser().uid,
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.putString(
										"_myProductPublishCategory",
										categoryCodes
								);
								editor.putString(
										"_myProductPublishIngredient",
										savedIngredient
								);
								editor.putString(
										"_myProductPublishCraft",
										savedCraft
								);
								editor.commit();

								EventBus.getDefault().post(
										new ProductUpdateEvent(true, true));

								// Skipped when the activity is already finishing, so no screen
								// opens over a closed one.
								if (isFinishing() == false) {
									Intent intent = new Intent(
											ProductEditActivityV2.this,
											ProductSettingRedPacketAndBonusActivity.class);
                                    intent.putExtra(
                                            "extra_product_name",
                                            productName);
                                    intent.putExtra(
                                            "extra_product_image",
                                            productPicUrl);
                                    intent.putExtra(
                                            "extra_product_price",
                                            productPrice);
                                    intent.putExtra(
                                            "extra_product_unit",
                                            productUnit);
                                    intent.putExtra(
                                            "extra_product_store",
                                            productStore);
                                    intent.putExtra(
                                            "extra_product_id",
                                            productId);
                                    // Asks for red-packet setup for a new product, or for an
                                    // edited one whose redPacketAmount is 0 or less.
                                    intent.putExtra(
                                            "extra_need_setting_red_packet",
                                            !editMode
                                                    || editMode
                                                    && productData.redPacketAmount <= 0);
                                    intent.putExtra(
                                            "extra_product_state",
                                            -2);
                                    intent.putExtra(
                                            "extra_product_owner_uid",
                                            getCurrentUser().uid);
                                    intent.putExtra(
                                            "extra_product_desc",
                                            Jsoup.parseBodyFragment(productDesc).text().trim());
                                    // extra current bonus
                                    double currentBonus = 0d;
                                    // The current bonus is kept only when the price is unchanged,
                                    // e.g. 10.0 before and 12.0 after sends 0.
                                    if (editMode) {
                                        currentBonus = productData.price == productPrice.doubleValue() ? productData.currentBonus
                                                : 0d;
                                    }
                                    intent.putExtra(
                                            "extra_product_current_bonus",
                                            currentBonus);
                                    // extra last changed bonus
                                    double lastChangedBonus = 0d;
                                    if (editMode && productData.price == productPrice.doubleValue()) {
                                        lastChangedBonus = productData.lastModifyBonus;
                                    }
                                    intent.putExtra(
                                            "extra_product_last_modify_bonus",
                                            lastChangedBonus);

                                    // An edit finishes before the next one opens, so back from
                                    // there does not return here. A new product is first offered
                                    // to its potential buyers, whose result (220) ends this screen.
                                    if (editMode) {
                                        finish();
                                    }
                                    startSlideUpActivity(intent);
                                    if (!editMode) {
                                        startActivityForResult(new Intent(ProductEditActivityV2.this, PotentialUserListChooseActivity.class)
                                                .putExtra("extra_is_choose", true).putExtra("extra_is_release_product_coming", true)
                                                .putExtra("extra_productId", productId).putExtra("extra_key_word", productName), 220);
                                    }
                                    getAppService().setServiceCallback((ServiceCallback) null);
								}
							}
						};
						final Runnable showSaveFailure = new Runnable() {

							@Override
							public void run() {
								getActivityHelper().dismissProgressDialog();
								getActivityHelper().showErrorMessage(messageCode);
							}
						};

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleException(e);
						}

						@Override
						public void onFinish(JSONObject jo, RequestInfo mRequestInfo)
								throws Exception {
							JSONObject result = JSONUtils.getJSONObject(jo,
									"Result",
									JSONUtils.EMPTY_JSONOBJECT);
							// A new product takes its id from the reply here, before the picture
							// call needs it; the analytics event fires only on this first save.
							int tProductId = JSONUtils.getInt(result,
									"productId", -1);
							if (productId <= 0 && tProductId > 0) {
								productId = tProductId;
								EventTracker.onEvent(ProductEditActivityV2.this,"FirstReleasedUGC", "发布产品的用户数");
							}
							messageCode = JSONUtils.getInt(result,
									"messageCode", -1);
							// 1080100 shows a failure toast and hint here and then also reaches
							// the non-1 branch below.
							if(messageCode == 1080100){
								
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										getActivityHelper().dismissProgressDialog();
										Toast.makeText(
												getMainActivity(),
												R.string.text_save_failure,
												Toast.LENGTH_SHORT)
												.show();
										
										getActivityHelper().showFailureHint();
									}
								});
							}
							if (messageCode == 1) {

								// Finds which new picture carries the front picture's data so its
								// position in newImages becomes selectedImageIndex; a front URL
								// leaves the index as the browse set it.
								if (StringUtils.isNotEmpty(mainImageData)
										&& JSONUtils.isNotEmpty(newImages)) {
									for (int i = 0; i < newImages.length(); i++) {
										String key = JSONUtils
												.getString(
														newImages
																.getJSONObject(i),
														"file", "");
										if (mainImageData.equals(key)) {
											selectedImageIndex = i;
										}
									}
								}
								// The picture call is made when pictures were added, updated or
								// deleted, or when the front URL differs from productPicUrl;
								// otherwise the result screen opens at once.
								if (JSONUtils.isNotEmpty(newImages)
										|| JSONUtils
												.isNotEmpty(updatedImages)
										|| JSONUtils
												.isNotEmpty(deletedImageIds)
										|| productPicUrl.equals(mainImageUrl)==false) {
									
									getAppService().saveProductImages(productId,
											newImages, updatedImages,deletedImageIds,"",mainImageUrl,selectedImageIndex,
											new ApiCallback<JSONObject>() {

												@Override
												public void onError(Exception e) {
													getActivityHelper().handleException(e);
												}

												@Override
												public void onFinish(
														JSONObject object,
														RequestInfo requestInfo)
														throws Exception {
													// Reloads the saved product so the next screen gets
													// the server's picture URL, description and price;
													// the industry sent is productIndustryCode, or
													// industryUnionCode when that is empty.
													getAppService()
															.getProductDetail(StringUtils
																			.isEmpty(productIndustryCode) ? industryUnionCode
																			: productIndustryCode,
																	productId,
																	-1L,
																	new ApiCallback<JSONObject>() {

																		@Override
																		public void onFinish(
																				JSONObject jo,
																				RequestInfo mRequestInfo)throws Exception {
																			super.onFinish(
																					jo,
																					mRequestInfo);
																			jo = JSONUtils
																					.getJSONObject(
																							JSONUtils
																									.getJSONObject(
																											jo,
																											"Result",
																											JSONUtils.EMPTY_JSONOBJECT),
																							"basicInfo",
																							JSONUtils.EMPTY_JSONOBJECT);
																			productPicUrl = JSONUtils
																					.getString(jo,
																							"pic",
																							"");
																			productDesc = JSONUtils.getString(jo, "description", "");
																			productPrice = JSONUtils.getDouble(jo, "price", 0d);
																			runOnUiThread(showSavedResult);

																			EventBus.getDefault().post(new ProductDetailRefreshEvent());
																		}

																		@Override
																		public void onError(Exception e) {
																			getActivityHelper().handleException(e);
																		}

																	},
																	getParentExtraSearchListResultBackStatisticsBean());
												}
											});
								} else {
									runOnUiThread(showSavedResult);
								}

							} else {
								// A server message is shown directly; without one, showSaveFailure
								// shows the error for messageCode.
								String message = JSONUtils.getString(result,
										"message", "");
								if (StringUtils.isNotEmpty(message)) {
									getActivityHelper().dismissProgressDialog();
									getActivityHelper().showMessage(message);
								} else {
									runOnUiThread(showSaveFailure);
								}
							}
						}

						@Override
						public void onStart() {
							getActivityHelper().showProgressDialog(R.string.text_saving);
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product_edit_v2);
		super.onCreate(savedInstanceState);

		// Invalid JSON is only logged, leaving productData null, so the screen opens in
		// new-product mode.
		String json = getIntent().getStringExtra("extra_product_json");

		if (StringUtils.isNotEmpty(json)) {
			try {
				JSONObject jo = new JSONObject(json);
				productData = new ProductInfoBean(getMainActivity(), jo);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		reLayout.setFocusable(false);
		reLayout.clearFocus();

        // Edit mode depends only on the parsed product, not on extra_productId.
        editMode = productData != null;
        // fill product data
        if (productData != null) {
			productBrand = productData.brand;

            productArea = productData.productArea;
			postArea = productData.postArea;
			productPack = productData.pack;
            dynamicAttr = productData.dynamicAttr;
			customAttr = productData.customAttr;
			productIntro = productData.description;

            productPrice = productData.price;
			productUnit = productData.unit;
			productStore = productData.store;
		}
        priceFormat.setGroupingUsed(false);
        slideFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
        // -1 marks a new product; the delete button and delete request need a positive id.
        productId = getIntent().getIntExtra("extra_productId", -1);
        industryUnionCode = getIntent().getStringExtra("extra_industryUnionCode");
        productIndustryCode = getIntent().getStringExtra("extra_product_industryUnionCode");
        hintEditIndustry = getIntent().getBooleanExtra("extra_is_hint_edit_industry", false);
		if (industryUnionCode == null) {
            industryUnionCode = "";
        }
        if (productIndustryCode == null) {
            productIndustryCode = "";
        }
		SharedPreferences preferences = getSharedPreferences("_myProductPublishCategory__" + getCurrentUser().uid,
				Context.MODE_PRIVATE);
		categoryCodes = preferences.getString("_myProductPublishCategory", "");
		savedIngredient = preferences.getString("_myProductPublishIngredient", "");
		savedCraft = preferences.getString("_myProductPublishCraft", "");

		wrapperLayout = findViewById(R.id.wrapper_layout);

        // LruCache's default size counts entries, so at most 9 thumbnails are kept and the least
        // recently used goes first.
        bitmapCache = new LruCache<String, Bitmap>(9);

		// setupViews creates imageAdapter, which fillFormData and the lines below use, so this
		// order is needed.
		setupViews();

		// fill form data
		fillFormData();

        // refresh the validate button
        updateValidateButton();

        imageAdapter.notifyDataSetChanged();
        // Deleting in the grid updates the server-side lists; the tag holds the picture's URL or
        // path.
        imageAdapter.setOnImageDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = (String) v.getTag(R.id.tag_image_url);
                try {
                    removeImageByUrl(path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

		ICApplication.setContext(getApplication());


    }

    /**
     * Verified when the phone is the account, the number confirmed by code, or one of the user's
     * four stored numbers whose auth bit is set: bits 3 to 6 of authCode for mobilePhone and
     * otherPhone1st to 3rd. E.g. authCode 8 sets bit 3 and verifies mobilePhone only.
     */
    private void checkEditPermission() {
		phoneVerified = mobilePhone.equals(getCurrentUser().account)
				|| mobilePhone.equals(validatedPhone);
		if (phoneVerified == false) {
            if (mobilePhone.equals(getCurrentUser().mobilePhone)
                    && ((getCurrentUser().authCode >> 3) % 2 == 1)) {
                phoneVerified = true;
            } else if (mobilePhone
                    .equals(getCurrentUser().otherPhone1st)
                    && ((getCurrentUser().authCode >> 4) % 2 == 1)) {
                phoneVerified = true;
            } else if (mobilePhone
                    .equals(getCurrentUser().otherPhone2nd)
                    && ((getCurrentUser().authCode >> 5) % 2 == 1)) {
                phoneVerified = true;
            } else if (mobilePhone
                    .equals(getCurrentUser().otherPhone3rd)
                    && ((getCurrentUser().authCode >> 6) % 2 == 1)) {
                phoneVerified = true;
            }
        }
	}

	/**
	 * Verified shows a disabled, flat "already validated" label; otherwise a validate button,
	 * visible only with a number typed and INVISIBLE, not GONE, when empty so the row keeps its
	 * space.
	 */
	private void updateValidateButton() {
		mobileValidateButton.setVisibility(View.GONE);
		int dp10 = DisplayUtil.dip2px(10,
				getResources().getDisplayMetrics().density);
		if (phoneVerified) {
			mobileValidateButton.setVisibility(View.VISIBLE);
			mobileValidateButton.setEnabled(false);
			mobileValidateButton
					.setBackgroundResource(R.color.transparent);
			mobileValidateButton
					.setText(R.string.text_already_validate);
			mobileValidateButton.setTextColor(getResources().getColor(R.color.black));
			mobileValidateButton.setPadding(0, 0, 0, 0);
		} else {
			mobileValidateButton
					.setVisibility(StringUtils.isNotEmpty(mobilePhone)? View.VISIBLE: View.INVISIBLE);
			mobileValidateButton.setEnabled(true);
			mobileValidateButton
					.setBackgroundResource(R.drawable.silver_button_3_background);
			mobileValidateButton.setText(R.string.text_validate);
			mobileValidateButton.setTextColor(getResources().getColor(
					R.color.text_dark_color));
			mobileValidateButton.setPadding(dp10, 0, dp10, 0);
		}
	}

    /**
     * view bindings
     */
    public void setupViews() {
        // Title and right button read publish or save by editMode, which onCreate sets before
        // calling this.
        if(editMode == false) {
        	getNavigationBarHelper().titleView.setText(R.string.text_publish_product);
        	getNavigationBarHelper().rightButton.setText(R.string.text_release);
        } else {
        	getNavigationBarHelper().titleView.setText(R.string.text_edit_product);
        	getNavigationBarHelper().rightButton.setText(R.string.text_save);
        }

        if(slideFromBottom){
        	getNavigationBarHelper().useCloseStyle();
        }else{
        	getNavigationBarHelper().useBackStyle();
        }
        getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_product_release_explanation), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductEditActivityV2.this, ExplanationWebViewActivity.class).putExtra("extra_type", 0));
            }
        });

        getNavigationBarHelper().leftButton.setOnClickListener(backClickListener);

        getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);

        productNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String inputString = s.toString();
				productNameLength.setText(inputString.length()
						+ "/" + maxNameLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

        industryButton.setOnClickListener(industryClickListener);
        deleteButton.setOnClickListener(deleteClickListener);


        // Looks the grid up again by the same id before the adapter is attached.
        imageGridView = (GridView) findViewById(R.id.gridview);
        imageAdapter = new ProductImageGridAdapter(this, this, imageGridView);
		imageGridView.setOnItemClickListener(imageItemClickListener);
		imageGridView.setAdapter(imageAdapter);

		mobileValidateButton.setOnClickListener(validateClickListener);

		// Every keystroke updates mobilePhone and the verification state; the setText call below
		// also fires this watcher.
		telInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mobilePhone = s.toString().trim();
				checkEditPermission();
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

        productIntroLayout.setOnClickListener(descClickListener);
        productLabelLayout.setOnClickListener(labelClickListener);

        // Shows the names of the codes passed in the intent, or the re-edit hint when the intent
        // asks for it and no name is found.
        String tHintIndustryText = ProductIndustryConstantNew.getCodesName(productIndustryCode, "、");
        if(!StringUtils.isEmpty(tHintIndustryText) ){
        	industryButton.setText(tHintIndustryText);
        }else if (hintEditIndustry) {
            industryButton.setHint(R.string.text_edit_industry_again_publish);
			industryButton.setHintTextColor(getResources().getColor(
					R.color.trend_name_color));
        }

        // Delete is offered for a saved product (productId > 0) whose productState is not 1.
        if (productId > 0
                && productState != 1) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

		// With no number yet, picks the account when it equals mobilePhone, then the first of
		// mobilePhone and otherPhone1st–3rd with its auth bit set, then the first non-empty of
		// them.
		if (StringUtils.isEmpty(mobilePhone)) {
			if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)
					&& getCurrentUser().mobilePhone.equals(getCurrentUser().account)) {
				mobilePhone=getCurrentUser().account;
			//验证的也可以输入，跟随修改
			} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)
						&& ((getCurrentUser().authCode >> 3) % 2 == 1 ) ) {
				mobilePhone = getCurrentUser().mobilePhone;
			} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)
					&& ((getCurrentUser().authCode >> 4) % 2 == 1 ) ) {
				mobilePhone = getCurrentUser().otherPhone1st;
			} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)
					&& ((getCurrentUser().authCode >> 5) % 2 == 1 ) ) {
				mobilePhone = getCurrentUser().otherPhone2nd;
			} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)
					&& ((getCurrentUser().authCode >> 6) % 2 == 1 ) ) {
				mobilePhone = getCurrentUser().otherPhone3rd;
			} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)) {
				mobilePhone = getCurrentUser().mobilePhone;
			} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)) {
				mobilePhone = getCurrentUser().otherPhone1st;
			} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)) {
				mobilePhone = getCurrentUser().otherPhone2nd;
			} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)) {
				mobilePhone = getCurrentUser().otherPhone3rd;
			}
		}
		telInput.setText(mobilePhone);
		// initialPhone keeps the first number shown.
		if (StringUtils.isEmpty(initialPhone)) {
			initialPhone = mobilePhone;
		}

		wrapperLayout.setVisibility(View.VISIBLE);
		wrapperLayout.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
    }

    /**
     * Takes the bitmap from the "data" extra or else from cameraUri, stores JPEG quality 90 as
     * Base64 in the cell's tag_data, and if the cell held a server picture (tag_bean) drops it and
     * queues its id. An out-of-memory error while reading is swallowed and ends in the "no crop
     * photo." toast.
     */
    public void handleCropResult(Intent data) {
        Bitmap bmp = null;
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        if (data != null) {
            // 取得返回的Bitmap
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                bmp = (Bitmap) bundle.getParcelable("data");
            }
        }
        if (bmp == null) {
            try {
                bmp = MediaStore.Images.Media
                        .getBitmap(getContentResolver(), cameraUri);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            } catch (OutOfMemoryError e) {
                // ignore.
            }
        }
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, byteOS);
            pendingImageView.setVisibility(View.VISIBLE);
            pendingImageView.setImageBitmap(bmp);
            pendingImageView.setTag(R.id.tag_data, Base64.encodeToString(
                    byteOS.toByteArray(), Base64.DEFAULT));
            try {
                if (pendingImageView.getTag(R.id.tag_bean) != null) {
                    JSONObject jo = (JSONObject) pendingImageView
                            .getTag(R.id.tag_bean);
                    int id = JSONUtils.getInt(jo, "id", -1);
                    removeExistingImage(jo);
                    if (id > 0) {
                        deletedImageIds.put(id);
                    }
                    pendingImageView.setTag(R.id.tag_bean, null);
                }
            } catch (JSONException e) {
                LogUtils.printStackTrace(e);
            }
        } else {
            Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Decodes a picture from path, or from uri when path is empty, asking IOUtils.decodeBitmap for
	 * 1280×1280, then downsizes, rotates by the degree BitmapUtils.readPictureDegree reports,
	 * stores JPEG 90 text in imageDataCache and a grid thumbnail in bitmapCache. addImages calls
	 * it from its worker with a null view; it returns at once while pendingImageView is null.
	 */
	public void loadImage(Uri uri, final String path, ImageView imageView) {
		if (pendingImageView == null) {
			return;
		}
		float SCALE = 1280;
		final float MIN_SCALE = 600;
		Bitmap bitmap = null;
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		try {
			if (StringUtils.isNotEmpty(path)) {
				bitmap = IOUtils.decodeBitmap(path,
						(int) SCALE, (int) SCALE);
				// Fallbacks: raw file bytes, then IOUtils.getByteArrayData, decoded with the same
				// bound.
				if (bitmap == null) {
					byte[] imageData = IOUtils.toByteArray(new File(path));
					if (imageData == null || imageData.length == 0) {
						imageData = IOUtils.getByteArrayData(path);
					}
					if (imageData != null) {
						bitmap = IOUtils
								.decodeBitmap(imageData, (int) SCALE,
										(int) SCALE);
					}
				}
			} else {
				byte[] imageData = getActivityHelper().getImageBytes(uri, false);
				if (imageData == null || imageData.length == 0) {
					imageData = IOUtils.toByteArray(new File(uri.getPath()));
				}
				if (imageData == null || imageData.length == 0) {
					imageData = IOUtils.getByteArrayData(uri.getPath());
				}
				if (imageData != null && imageData.length != 0) {
					bitmap = IOUtils.decodeBitmap(imageData, (int) SCALE,
							(int) SCALE);
				} else {
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
			}
		}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} catch (OutOfMemoryError e) {
			LogUtils.printStackTrace(e);
		}

		// The long side is brought to 1280 unless the short side would drop below 600, which then
		// wins. E.g. 4000×3000: 0.32 beats 600/3000=0.2, giving 1280×960; 4000×1000: 600/1000=0.6
		// beats 0.32, giving 2400×600. A square uses 1280/width.
		if (bitmap != null) {
			// 计算缩放比例
			final int bmpWidth = bitmap.getWidth();
			final int bmpHeight = bitmap.getHeight();
			float targetScale;
			if (bmpWidth > bmpHeight) {
				targetScale = SCALE / bmpWidth;
				float minScale = MIN_SCALE / bmpHeight;
				if (!(targetScale >= minScale)) {
					targetScale = minScale;
				}
			} else if (bmpWidth < bmpHeight) {
				targetScale = SCALE / bmpHeight;
				float minScale = MIN_SCALE / bmpWidth;
				if (!(targetScale >= minScale)) {
					targetScale = minScale;
				}
			} else {
				targetScale = SCALE / bmpWidth;
			}
            // 图片不能被放大
            if (targetScale < 1 && targetScale > 0) {
                int desWidth = (int) (bmpWidth * targetScale);
                int desHeight = (int) (bmpHeight * targetScale);
                LogUtils.i("产品图片处理", "bmpWidth=" + bmpWidth + ", bmpHeight="
                        + bmpHeight + "; dstWidth=" + desWidth + ", dstHeight="
                        + desHeight + "; scale=" + targetScale);
                if (desWidth > 0 && desHeight > 0) {
                    Bitmap destBmp = Bitmap.createScaledBitmap(bitmap,
                            desWidth, desHeight, true);
                    if (bitmap != null && !bitmap.isRecycled()
                            && destBmp != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = destBmp;
                }
            }

			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			// 旋转
			int degree = 0;
			if(StringUtils.isNotEmpty(path)){
				degree= BitmapUtils.readPictureDegree(path);
			}else{
				degree= BitmapUtils.readPictureDegree(uri.getPath());
			}
			if (degree != 0) {
				Bitmap rotateBmp =BitmapUtils.rotaingImageView(degree, bitmap);
				if (bitmap != null && !bitmap.isRecycled()
                        && rotateBmp != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotateBmp;
			}

			// The uploaded JPEG is taken here, before thumbnail scaling, so the grid size does not
			// lower upload quality.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteOS);

			// 缩略图
			float thumbBmpTargetScale;
			// Thumbnail edge is a quarter of the screen width minus 60 dp; the larger of the two
			// scales makes the short side equal to it. E.g. edge 240 and 1280×960: 240/960=0.25
			// beats 0.1875, giving 320×240.
			int thumbnailSize = (getResources().getDisplayMetrics().widthPixels - DisplayUtil
					.dip2px(60, getResources().getDisplayMetrics().density)) / 4;
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			thumbBmpTargetScale = (thumbnailSize * 1.0f) / h;
			float ss = (thumbnailSize * 1.0f) / w;
			if (!(thumbBmpTargetScale >= ss)) {
				thumbBmpTargetScale = ss;
			}
			if (thumbBmpTargetScale < 1 && thumbBmpTargetScale > 0) {
				Bitmap bmp = Bitmap.createScaledBitmap(bitmap,
						(int) (w * thumbBmpTargetScale),
						(int) (thumbBmpTargetScale * h), true);
				if (bitmap != null && !bitmap.isRecycled() && bmp != bitmap) {
					bitmap.recycle();
					bitmap = bmp;
				}
			}

			cacheBitmap(path, bitmap);

			imageDataCache.put(path, Base64.encodeToString(byteOS.toByteArray(),
					Base64.DEFAULT));

			if (imageView != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);
				imageView.setTag(R.id.tag_data, Base64
					.encodeToString(byteOS.toByteArray(), Base64.DEFAULT));
				try {
					if (imageView.getTag(R.id.tag_bean) != null) {
						JSONObject jo = (JSONObject) imageView
								.getTag(R.id.tag_bean);
						int id = JSONUtils.getInt(jo, "id", -1);
						removeExistingImage(jo);
						if (id > 0) {
							deletedImageIds.put(id);
						}
						imageView.setTag(R.id.tag_bean, null);
					}
				} catch (JSONException e) {
					LogUtils.printStackTrace(e);
				}
			}
		}else{
			// A picture that could not be decoded is removed from the list on the UI thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					selectedImages.remove(path);
					Toast.makeText(getApplicationContext(), "没有获取到图片",	Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 填充表单数据
	 */
	public void fillFormData() {
		// New product: restores industry, ingredient and craft from the last publish, showing the
		// names plus e.g. "(a、b、c)" for ingredient "a,b" and craft "c". Edit: loads pictures,
		// name, label, postage, industry and tiers from productData.
		if (editMode == false) {
			if (StringUtils.isNotEmpty(categoryCodes)) {
                String[] categoryCodeArr = categoryCodes.split(",");
				firstIndustryCode = categoryCodeArr[0];
				String tHintIndustryText = ProductIndustryConstantNew.getCodesName(categoryCodes,"、");
				if (StringUtils.isEmpty(tHintIndustryText)) {
					if (hintEditIndustry) {
						industryButton.setHint(R.string.text_edit_industry_again_publish);
						industryButton.setHintTextColor(getResources().getColor(R.color.trend_name_color));
					}
				} else {
					String typeStr = "";
					if (StringUtils.isNotEmpty(savedIngredient)
							&& StringUtils.isNotEmpty(savedCraft))
					{
						typeStr = "(" + savedIngredient.replace(",","、") + "、"
								+ savedCraft.replace(",","、") + ")";
					} else if (StringUtils.isNotEmpty(savedIngredient)) {
						typeStr = "(" + savedIngredient.replace(",","、") + ")";
					} else if (StringUtils.isNotEmpty(savedCraft)) {
						typeStr = "(" + savedCraft.replace(",","、") + ")";
					}
					industryButton.setText(tHintIndustryText + typeStr);
				}
                industryList.clear();
                for (int i = 0; i < categoryCodeArr.length; i++) {
                    industryList.add(categoryCodeArr[i]);
                }
				productIndustryCode = categoryCodes;
				ingredientData = savedIngredient;
				craftData = savedCraft;
			}
		} else {
			// Picture entries may be plain URL strings or objects with a url field; blank URLs are
			// skipped.
			existingImages = JSONUtils.newJSONArray(productData.imagesJson);
			if (StringUtils.isNotEmpty(existingImages)) {
				selectedImages.clear();
				for (int index = 0; index < existingImages.length(); index++) {
					JSONObject jo = existingImages.optJSONObject(index);
					String imageUrl;
					if (jo == null) {
						String url = existingImages.optString(index, "");
						imageUrl = url.trim();
					} else {
						imageUrl = JSONUtils.getString(jo, "url", "");
						imageUrl = imageUrl.trim();
					}
					if (StringUtils.isNotEmpty(imageUrl)) {
						selectedImages.add(imageUrl);
					}
				}
				imageAdapter.setImageList(selectedImages);
				imageAdapter.notifyDataSetChanged();
			}

            productIndustryCode = productData.industryCode;
			firstIndustryCode = productData.industryCode.split(",")[0];
			productNameInput.setText(productData.productName);
			productLabel = productData.tags;
			productLabelText.setText(productLabel.replaceAll(" ", "，"));
			postageInput.setText(String.valueOf(productData.postage));
			String tHintIndustryText = ProductIndustryConstantNew
					.getCodesName(productData.industryCode, "、");

			String[] categoryCodeArr = productData.industryCode.split(",");
            industryList.clear();
            for (int i = 0; i < categoryCodeArr.length; i++) {
                industryList.add(categoryCodeArr[i]);
            }

			ingredientData = productData.ingredient;
			craftData = productData.craft;
            if (StringUtils.isEmpty(tHintIndustryText)) {
                if (hintEditIndustry) {
                    industryButton
                            .setHint(R.string.text_edit_industry_again_publish);
                    industryButton.setHintTextColor(getResources().getColor(
                            R.color.trend_name_color));
                }
            } else {
                String typeStr = "";
                if (StringUtils.isNotEmpty(ingredientData)
                        && StringUtils.isNotEmpty(craftData)) {

                    typeStr = "(" + ingredientData + "、" + craftData
                            + ")";
                } else if (StringUtils.isNotEmpty(ingredientData)) {
                    typeStr = "(" + ingredientData + ")";
                } else if (StringUtils.isNotEmpty(craftData)) {
                    typeStr = "(" + craftData + ")";
                }
                industryButton.setText(tHintIndustryText + typeStr);
            }
			// Aligns the values written to SharedPreferences after a save with the product's own,
			// so an unchanged edit writes back what it loaded.
			categoryCodes=productIndustryCode;
			savedCraft = craftData;
			savedIngredient = ingredientData;
			checkDescriptionFull();
			loadSpecsFromBean();
		}
	}

	/**
	 * Titles each tier row as the spec string plus its 1-based position and sets the spec's index
	 * to its 0-based row. E.g. after the first of three rows is removed, the rest become 1 and 2
	 * with indexes 0 and 1.
	 */
	private void refreshSpecTitles() {
		int cCount = specContainer.getChildCount();
		for (int index = 0; index < cCount; index++) {
			View view = specContainer.getChildAt(index);
			Object tag = view.getTag();
			if (tag == null || (tag instanceof SpecViewHolder == false)) {
				continue;
			}
			SpecViewHolder h = (SpecViewHolder) tag;
			h.setTitle(getString(R.string.text_product_spec) + (index + 1));
			h.refresh();
			if (h.spec != null) {
				h.spec.setIndex(index);
			}
		}
	}

	/**
	 * The unit may be edited only while no tier exists, and the existing tiers are passed along;
	 * the result arrives with code 268.
	 */
	@OnClick(R.id.bt_add_product_spec)
	public void addProductSpec(View v) {
		Intent intent = new Intent(this, ProductWholesaleActivity.class);
		intent.putExtra("extra_is_fabric_industry", ProductIndustryConstantNew.isFabricIndustry(firstIndustryCode));
		intent.putExtra("EXTRA_PRODUCT_UNIT", productUnit);
		intent.putExtra("extra_is_allow_edit_product_unit", specContainer.getChildCount() == 0);
		intent.putExtra("extra_JsonArrayExistsProductSpec", buildSpecJson(null).toString());
		startActivityForResult(intent, 268);
	}

	/**
	 * 从bean中找到产品的规格并填充
	 */
	public void loadSpecsFromBean() {
		// Reads up to three priceN/saleVolumeN pairs per tier and keeps only pairs with both parts
		// above 0; equal prices fall into one map key, the later volume winning.
		if (productData.specs == null || productData.specs.length() <= 0) {
			return;
		}
		for (int index = 0; index < productData.specs.length(); index++) {
			try {
				JSONObject object = (JSONObject) productData.specs.get(index);
				String title = JSONUtils.getString(object, "title", "");
				long stock = JSONUtils.getLong(object, "stock", 0l);
				double price1 = JSONUtils.getDouble(object, "price1", 0d);
				long saleVolume1 = JSONUtils.getLong(object, "saleVolume1", 0l);
				double price2 = JSONUtils.getDouble(object, "price2", 0d);
				long saleVolume2 = JSONUtils.getLong(object, "saleVolume2", 0l);
				double price3 = JSONUtils.getDouble(object, "price3", 0d);
				long saleVolume3 = JSONUtils.getLong(object, "saleVolume3", 0l);

				LinkedHashMap<Double, Long> priceAndSaleVolumes = new LinkedHashMap<Double, Long>();
				if (price1 > 0 && saleVolume1 > 0) {
					priceAndSaleVolumes.put(price1, saleVolume1);
				}
				if (price2 > 0 && saleVolume2 > 0) {
					priceAndSaleVolumes.put(price2, saleVolume2);
				}
				if (price3 > 0 && saleVolume3 > 0) {
					priceAndSaleVolumes.put(price3, saleVolume3);
				}
				// Index 0 here is replaced by the row position in addSpecView.
				ProductSpec spec = new ProductSpec(0, title, stock,
						priceAndSaleVolumes, productUnit);
				addSpecView(spec);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflates a row, binds its holder through ViewUtils.inject and stores the holder as the row's
	 * tag, which buildSpecJson, refreshSpecTitles and updateSpecView read back. A tap reopens the
	 * tier screen for this spec; a long press offers removal.
	 */
	public void addSpecView(ProductSpec spec) {
		final View specView = getLayoutInflater().inflate(
				R.layout.item_add_product_spec, null);
		specContainer.addView(specView);
		final SpecViewHolder holder = new SpecViewHolder();
		ViewUtils.inject(holder, specView);
		spec.setIndex(specContainer.indexOfChild(specView));
		holder.setSpec(spec);
		specView.setTag(holder);
		refreshSpecTitles();

		holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductEditActivityV2.this,
						ProductWholesaleActivity.class);
				intent.putExtra("extra_is_fabric_industry", ProductIndustryConstantNew
								.isFabricIndustry(firstIndustryCode));
				intent.putExtra("extra_product_spec", holder.spec);
				intent.putExtra("EXTRA_PRODUCT_UNIT", productUnit);
				// Only the first tier may change the unit; its own title is left out of the tiers
				// passed along.
				intent.putExtra("extra_is_allow_edit_product_unit", holder.spec.getIndex() == 0);
				intent.putExtra("extra_JsonArrayExistsProductSpec", buildSpecJson(holder.spec.getTitle()).toString());
				startActivityForResult(intent, 268);
			}
		});

		holder.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						new AlertDialog.Builder(ProductEditActivityV2.this).setItems(
								new String[] {
										getString(R.string.text_delete),
										getString(R.string.text_cancel) },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										switch (which) {
											case 0: {
												specContainer.removeView(specView);
												refreshSpecTitles();
											}
											break;
											default:
												break;
										}
										dialog.dismiss();
									}
								}).create().show();
						return true;
					}
				});
	}

	/**
	 * 填写的描述是否完整
	 */
	public boolean checkDescriptionFull() {
		// Full needs brand (except for fabric industries), origin, shipping place, pack, an intro
		// containing "<img src=", and each required dynamic attribute of the industry. descWritten
		// turns true once any of these is found filled, and an intro without a picture counts as
		// written but not full. The result also sets productIntroText's hint and text.
		boolean full = true;

		if (ProductIndustryConstantNew.isFabricIndustry(productIndustryCode)) {
			// 布料行业不需要检查产品品牌
		} else if (StringUtils.isEmpty(productBrand)) {
			full = false;

		} else {
			descWritten = true;
		}

		if (StringUtils.isEmpty(productArea)) {
			full = false;
		} else {
			descWritten = true;
		}

		if (StringUtils.isEmpty(postArea)) {
			full = false;
		} else {
			descWritten = true;
		}

		if (StringUtils.isEmpty(productPack)) {
			full = false;
		} else {
			descWritten = true;
		}

		if (StringUtils.isEmpty(productIntro)) {
			full = false;
		} else {
			descWritten = true;
		}

		if( StringUtils.isNotEmpty(productIntro) ){
            if (!productIntro.contains("<img src=")) {
				full = false;
				descWritten = true;
			}
		}

		FabricAndAutoPartsCode fabricAndAutoPartsCode = ProductFabricAndAutoPartsConstant
				.getFabricAndAutoPartsCode(productIndustryCode);
		if (fabricAndAutoPartsCode != null) {
			for (int iIndex = 0; iIndex < fabricAndAutoPartsCode.fabricAutoparts.size(); iIndex++) {
				final FabricAndAutoPartsCode.FabricAndAutoParts part = fabricAndAutoPartsCode.fabricAutoparts
						.get(iIndex);
				// These parameters are filled elsewhere on this screen, not in the description.
				if (part.paramValue.equals("productName")
						|| part.paramValue.equals("productUnit")
						|| part.paramValue.equals("productPrice")
						|| part.paramValue.equals("productStore")
						|| part.paramValue.equals("brandCode")) {
					continue;
				}
				if (part.valueType.equals("required") == false) {
					continue;
				}

				if (StringUtils.isNotEmpty(dynamicAttr)) {
					JSONObject jo = JSONUtils.newJSONObject(dynamicAttr);
					String value = JSONUtils.getString(jo, part.paramValue, "");
					if (StringUtils.isEmpty(value)) {
						full = false;
					} else {
						descWritten = true;
					}
				} else {
					// Without any dynamic attribute text one required parameter is enough to fail,
					// so the loop stops.
					full = false;
					break;
				}
			}
		}
		productIntroText
				.setHint(descWritten ? R.string.text_perfect_intro
						: R.string.text_not_write);
		String desc = "";
		if (full) {
			desc = getString(R.string.text_already_full_write);
		}
		productIntroText.setText(desc);

		return full;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down is consumed here and gets the same exit confirmation as the navigation
		// bar's left button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			backClickListener.onClick(getNavigationBarHelper().backView);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

    public void updateSpecView(ProductSpec spec) {
        if (spec == null) {
            return;
        }
        // A non-negative index names the row to replace, and one past the last row is ignored; a
        // negative index adds a new row.
        if (spec.getIndex() >= 0) {
            if (spec.getIndex() < specContainer.getChildCount()) {
                Object tag = specContainer.getChildAt(
                        spec.getIndex()).getTag();
                if (tag != null
                        && tag instanceof SpecViewHolder) {
                    ((SpecViewHolder) tag).setSpec(spec);
                }
            }
        } else {
            addSpecView(spec);
        }
    }

	public void cacheBitmap(String path, Bitmap bitmap) {
		// A path already cached keeps its first thumbnail.
		if (getCachedBitmap(path) == null) {
            bitmapCache.put(path, bitmap);
		}
	}

	public void onEventMainThread(IndustrySelectedEvent event) {
		// Events for other screens or without codes are ignored.
		if (event == null || !this.getClass().getName().equals(event.className)
				|| event.industryCodes == null) {
            return;
        }
		industryList.clear();
		industryList.addAll(event.industryCodes);
		if (industryList != null && industryList.size() > 0) {

			String tHintIndustryText = ProductIndustryConstantNew
					.getCodesName(industryList, "、");

			industryDisplayName = "";
			// Ingredient and craft are kept only for a fabric first industry, turned from codes to
			// names with ',' replaced by '、'; any other industry clears them.
			if (ProductIndustryConstantNew.isFabricIndustry(industryList.get(0))) {
				ingredientData="";
				craftData="";
				if (event.ingredientCodes.size() > 0) {
					ingredientData = ProductIndustryConstantNew
							.getIngredientCodesName(event.ingredientCodes);
					if (StringUtils.isNotEmpty(ingredientData)) {
						ingredientData = ingredientData.replace(',', '、');
					}
				}
				if (event.craftCodes.size() > 0) {
					craftData = ProductIndustryConstantNew
							.getIngredientCodesName(event.craftCodes);
					if (StringUtils.isNotEmpty(craftData)) {
						craftData = craftData.replace(',',  '、');
					}
				}

				if (StringUtils.isNotEmpty(ingredientData)
						&& StringUtils.isNotEmpty(craftData)) {
					industryDisplayName = "(" + ingredientData + "、"
							+ craftData + ")";
				} else if (StringUtils.isNotEmpty(ingredientData)) {
					industryDisplayName = "(" + ingredientData + ")";
				} else if (StringUtils.isNotEmpty(craftData)) {
					industryDisplayName = "(" + craftData + ")";
				}
			} else {
				ingredientData = "";
				craftData = "";
			}

			industryUnionCode = ProductIndustryConstantNew
					.getCodesString(industryList);

			String tIndustryCode = ProductIndustryConstantNew
					.getCodesString(industryList);
			
			// A different industry set clears the label and dynamic attributes, and the brand for
			// auto-parts industries, then rechecks the description.
			if (productIndustryCode.equals(tIndustryCode) == false) {
				productIndustryCode = tIndustryCode;
				productLabel = "";
				productLabelText.setText(productLabel);
				dynamicAttr = "";

				if (ProductIndustryConstantNew.isAutoPartsIndustry(productIndustryCode)) {
					productBrand = "";
				}

				checkDescriptionFull();
			} 
			industryButton.setText(tHintIndustryText+industryDisplayName);

			firstIndustryCode = industryList.get(0);
			// categoryCodes joins the codes with commas, e.g. [A, B] gives "A,B".
			categoryCodes = "";
			for (int i = 0; i < industryList.size(); i++) {
				categoryCodes += (i == 0 ? "" : ",")
						+ industryList.get(i);
			}
			savedCraft = craftData;
			savedIngredient = ingredientData;
		}
	}

	public void onEventMainThread(ProductSpecDeleteEvent event) {
		// Out-of-range indexes are ignored; the remaining rows are renumbered.
		if (event == null || event.getIndex() < 0
				|| event.getIndex() >= specContainer.getChildCount()) {
            return;
        }
		specContainer.removeViewAt(event.getIndex());
        refreshSpecTitles();
	}

	public void onEventMainThread(ProductLabelSelectedEvent event) {
		if(event!=null){
			productLabel =event.label;
			productLabelText.setText(productLabel.replaceAll(" ", "，"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same confirmation as backClickListener: result 6000, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new ConfirmDialogBuilder(getMainActivity())
					.setMessage(R.string.confirm_are_you_sure_exit_edit_product)
					.setNegativeButton(R.string.text_cancel, DialogListeners.cancelListener)
					.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(6000);
							finish();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps one tier row: its number title, the clickable area and the summary text built from its
	 * spec.
	 */
	public class SpecViewHolder {

		@ViewInject(R.id.text_item_label)
		private TextView titleView;
		@ViewInject(R.id.ln_product_spec)
		private View specLayout;
		@ViewInject(R.id.text_product_spec)
		private TextView specText;
		private ProductSpec spec;

		/**
		 * Clears and re-renders so a changed productUnit shows.
		 */
		public void refresh() {
			specText.setText("");
			setSpec(spec);
		}

		/**
		 * Summary is the title plus "，price/unit" for one price, or "，min~max/unit" for several
		 * when neither is 0; the unit is the activity's current productUnit. A null spec leaves
		 * the row unchanged.
		 */
		public void setSpec(ProductSpec spec) {
			if (spec == null) {
				return;
			}
			this.spec = spec;
			StringBuilder sb = new StringBuilder();
			sb.append(this.spec.getTitle());
			Set<Double> keySet = this.spec.getPriceAndSaleVolumes().keySet();
			if (keySet.size() == 1) {
				Iterator<Double> keyIterator = keySet.iterator();
				boolean hasNext = keyIterator.hasNext();
				if (hasNext) {
					Double price = keyIterator.next();
					sb.append("，")
							.append(NumberUtils
									.toThousandSymbolString(price.doubleValue()))
							.append("/").append(productUnit);
				}
			} else if (keySet.size() > 1) {
				Double minPrice = Collections.min(keySet);
				Double maxPrice = Collections.max(keySet);
				if (minPrice != 0 && maxPrice != 0) {
					sb.append("，")
							.append(NumberUtils.toThousandSymbolString(minPrice))
							.append("~")
							.append(NumberUtils.toThousandSymbolString(maxPrice))
							.append("/").append(productUnit);
				}
			}
			specText.setText(sb.toString());
		}

		public void setTitle(String title) {
			if (titleView != null) {
				titleView.setText(title);
			}
		}

		public void setOnClickListener(View.OnClickListener listener) {
			if (specLayout != null) {
				specLayout.setOnClickListener(listener);
			}
		}

		public void setOnLongClickListener(View.OnLongClickListener listener) {
			if (specLayout != null) {
				specLayout.setOnLongClickListener(listener);
			}
		}

		public ProductSpec getSpec() {

			return spec;
		}
	}

	/**
	 * Created in onCreate and filled only by cacheBitmap.
	 */
	private LruCache<String, Bitmap> bitmapCache;

	/**点击图片：浏览已有图片，或选择拍照、从相册添加*/
	final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

		// True when the tapped cell is a picture, not the trailing add cell at position
		// selectedImages.size().
		boolean isExistingImage;

		void takePhoto() {
			// The photo goes to a timestamped file in the service's cache directory; file and URI
			// are kept in static fields for the result with code 200.
			cameraFile = new File(getAppService().getCacheDir() + "/take_"
					+ System.currentTimeMillis() + ".jpg");
			cameraUri = Uri.fromFile(cameraFile);
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(cameraIntent, 200);
		}

		/**从相册选择*/
		void pickFromGallery() {
			Intent intent = new Intent(ProductEditActivityV2.this, MainActivity.class);
			// The gallery may return only the free slots, e.g. 3 pictures allow 5 more.
			intent.putExtra(
					"max_count",
					8 - selectedImages.size());
			startActivityForResult(intent, 202);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pendingImageView = ((ImageView) view
					.findViewById(R.id.image));
			isExistingImage = position != selectedImages.size();
			String[] options = new String[isExistingImage ? 4 : 3];
            options[0] = getString(R.string.text_take_photo_by_camera);
			options[1] = getString(R.string.text_take_photo_by_gallery);
			if (isExistingImage) {
				options[2] = getString(R.string.text_delete);
				options[3] = getString(R.string.text_cancel);
			} else {
				options[2] = getString(R.string.text_cancel);
			}
			// A picture opens the browser with code 246, where it can be made the front picture or
			// removed; the add cell offers camera or gallery.
			if (isExistingImage) {
				Intent intent = new Intent(ProductEditActivityV2.this,
						ImageBrowseChooseActivity.class);
				intent.putStringArrayListExtra("extra_images",
						selectedImages);
				intent.putExtra("extra_index", position);
				intent.putExtra("front_index", selectedImageIndex);
				startActivityForResult(intent, 246);
			} else {
				new AlertDialog.Builder(getMainActivity()).setItems(options,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									takePhoto();
									break;
								case 1:
									pickFromGallery();
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).show();
			}
		}

	};// end ... imageItemClickListener

}
