/*
 * Lets the user photograph a business card and submit it for company verification. The scan button
 * starts the camera, which writes into a cache file. The camera result (request 205) runs
 * scanCard, which reads the image bytes and uploads them. On a usable reply it opens
 * CompanyValidateActivity (request 217), and an OK from that screen finishes this one. The photo
 * file and its URI are static fields that are set when the camera is launched and read when its
 * result arrives, so a launch must precede the result handling. The left button and the back key
 * each record a cancel event.
 */
package com.quadavik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.io.File;

import org.json.JSONObject;

/**
 * 扫描名片以认证Activity
 */
public class CompanyAuthScanCardActivity extends AbstractBaseActivity {
	/** 相机拍照获取到的图片保存文件 */
	private static File captureFile;
	/** 图片文件URI */
	private static Uri captureUri;
	
	/** 扫描按钮 */
	private View scanButton;
	
	/** 名片数据 */
	private byte[] cardData;

	/** "扫描"点击事件监听器 */
	final View.OnClickListener scanClickListener = new View.OnClickListener() {
		// Each launch builds a new file name from the current time, such as take_<millis>.jpg in
		// the service cache dir, so an older photo is never read back by mistake.
		void launchCamera() {
			// 拍照
			captureFile = new File(getAppService().getCacheDir() + "/take_"+System.currentTimeMillis()+".jpg");
			// scanCard later reads bytes from this URI, so it must be the same target handed to
			// the camera through EXTRA_OUTPUT.
			captureUri = Uri.fromFile(captureFile);

			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			captureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// onActivityResult matches request code 205 to start the scan.
			startActivityForResult(captureIntent, 205);
		}

		@Override
		public void onClick(View v) {
			launchCamera();
			// The event is recorded on every click, whether or not a photo is actually taken
			// afterwards.
			EventTracker.onEvent(CompanyAuthScanCardActivity.this, "CertificationScan");//点击“扫描名片”按钮的数量
		}
	};
	
	/** 取消事件监听器 */
	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	EventTracker.onEvent(CompanyAuthScanCardActivity.this, "CertificationCancel");
            finish();
        }
    };
	
	/**
	 * 扫描名片：OCR识别和图片上传
	 */
	private void scanCard() {
		// Reset first so that a failed read leaves null rather than the previous photo's bytes;
		// null or zero-length data ends in the "cannot get image data" toast below.
		cardData = null;
		try {
			cardData = getActivityHelper().readImageBytes(captureUri, true);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		
		//上传名片数据，获取关注数据
		if(cardData!=null && cardData.length>0){
			// The dialog is dismissed inside the main-thread Runnable posted from handleResult.
			getActivityHelper().showLoadingDialog(R.string.text_scaning);
			//调用接口处理图片
			getAppService().uploadCardImage(1, cardData, new ApiCallback() {
				public void handleResult(JSONObject json, ServiceCallback.RequestInfo requestInfo)
						throws Exception {
					// Missing Result or card objects fall back to empty objects, so a partial
					// reply yields empty strings instead of throwing.
					JSONObject jsonResult = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
					//OCR识别结果
					JSONObject ocrObject = JSONUtils.getJSONObject(jsonResult, "card", JSONUtils.EMPTY_JSONOBJECT);
					final String cardUrl= JSONUtils.getString(ocrObject, "cardPic", "").trim();
					final String email= JSONUtils.getString(ocrObject, "EmailAddress", "").trim();
					//是否有警告消息
					JSONObject messageJson =  JSONUtils.getJSONObject(json, "Message", null);
					String cardUrlTemp= cardUrl;
					// The Tips text replaces the card URL only when cardPic is empty. For example,
					// cardPic "" with Tips "abc" gives cardUrl2 "abc", which counts as success
					// below. A non-empty cardPic ignores Tips.
					if (JSONUtils.isNotEmpty(messageJson)) {
						
						String tips= JSONUtils.getString(messageJson, "Tips", "").trim();
						// 没有名片地址但有提示信息时，使用提示信息
						if (StringUtils.isEmpty(cardUrl) && StringUtils.isNotEmpty(tips)) {
							cardUrlTemp= tips;
						}
					}
					
					// A final copy is needed so the anonymous Runnable can capture the chosen
					// value.
					final String cardUrl2= cardUrlTemp;
					//后台dispatch完的数据在主线程里去更新UI
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// UI work is skipped when the activity is already finishing, which
							// avoids showing a dialog or starting an activity from a closing
							// screen.
							if (!isFinishing()) {
								getActivityHelper().dismissLoadingDialog();
								try{
									//OCR识别成功
									if(StringUtils.isNotEmpty(cardUrl2)){
										Intent intent = new Intent(getMainActivity(), CompanyValidateActivity.class);
										intent.putExtra("extra_cardData", cardData);
										intent.putExtra("extra_cardUrl", cardUrl2);
										intent.putExtra("extra_email", email);
										// Request code 217 is matched in onActivityResult, where
										// RESULT_OK closes this screen as well.
										startActivityForResult(intent, 217);
										
										EventTracker.onEvent(CompanyAuthScanCardActivity.this, 
												"CertificationIdentified");//扫描成功的数量
									}else{
										Toast.makeText(getMainActivity(), R.string.text_scan_failure, Toast.LENGTH_SHORT).show();
									}
								}catch(Exception ex){
									LogUtils.printStackTrace(ex);
								}
							}
						}
					});
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().showError(e);
				}

				@Override
				public void onFinish(Object o, ServiceCallback.RequestInfo requestInfo) throws Exception {
					// Casts the service result to JSONObject and routes it through handleResult.
					handleResult((JSONObject) o, requestInfo);
				}
			});
		}else{
			Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// The back press is only tracked here and is still passed to super, so normal back
		// handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventTracker.onEvent(this, "CertificationCancel");
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 205:// 拍照
				// A cancelled camera or a missing captureFile does nothing; a reported success
				// whose file was not written shows the "photo not saved" toast instead.
				if (resultCode == RESULT_OK && captureFile!=null) {
					if(captureFile.exists()){
						scanCard();
					}else{
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 217:// 表单验证填写完毕，返回表示成功
				if (resultCode==RESULT_OK) {
					// 关闭页面
					finish();
				}
			default:
				break;
		}
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base setup runs with this layout
        // already in place.
        setContentView(R.layout.company_auth_scan_card_to_validate);
        super.onCreate(savedInstanceState);

        //1. init views
        scanButton = findViewById(R.id.scan_button);
		scanButton.setOnClickListener(scanClickListener);
        
        //2. init navigation bar
        getNavigationBarHelper().titleTextView.setText(R.string.text_request_ocr_info_company_auth);
        getNavigationBarHelper().showLeftButton();
        getNavigationBarHelper().leftButton.setOnClickListener(cancelClickListener);
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
    }
}
