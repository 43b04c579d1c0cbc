/*
 * Composes and publishes a daily dynamic made of text plus up to nine images. Images come from the
 * camera (request 200) or a multi-image chooser (request 202). They are decoded on worker threads
 * and appended to imageBeans on the main thread through mHandler, and refreshImages then pushes
 * the list to the grid adapter. Publishing checks the text, Base64-encodes every image, and calls
 * publishDailyDynamic. When the response's "back" is 1, it saves the text as the user's signature,
 * posts a DynamicPublishedEvent and finishes. onDestroy recycles all decoded bitmaps.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.event.DynamicPublishedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.DynamicImageGridAdapter;
import com.bellatro.client.android.adapterbean.DynamicImageAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;

import cn.jpush.im.android.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishDailyDynamicActivity extends AbstractBaseActivity {

    @ViewInject(R.id.text)
    EditText contentEdit;
    
    @ViewInject(R.id.text_tips)
    private TextView tipsText;
    
    private ExpandGridView imageGrid;
    private DynamicImageGridAdapter imageAdapter;

    /** 用户拍照后的图片存放文件对象 */
    private static File cameraImageFile;
    /** 用户拍照后的图片存放文件路径Uri */
    private static Uri cameraImageUri;
    
    /** 日常动态内容 */
    String content;
    
    /**
     * Images in grid order. The list is changed only on the main thread: additions are posted
     * through mHandler, and removals happen in deleteClickListener and onDestroy.
     */
    final List<DynamicImageAdapterBean> imageBeans = new ArrayList<DynamicImageAdapterBean>();

    /**
     * Chooses which family of analytics event names is tracked after publishing.
     */
    boolean isFriendTimeline;
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }
    
    /**
     * Runs when the navigation bar's publish text is tapped.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			content = contentEdit.getText().toString().trim();
			
			// An image-only post gets a default text so it passes the empty check below. For
			// example, blank text with 2 images publishes text_share_picture.
			if(StringUtils.isEmpty(content) && imageBeans.size() > 0){
			    content = getString(R.string.text_share_picture);
			}
			
			if(StringUtils.isEmpty(content)){
				showToast(getString(R.string.text_toast_input), Toast.LENGTH_SHORT);
			}else{
				getActivityHelper().showLoadingDialog(R.string.text_publishing);
				
				//首次发送提交UGC用户数量数据统计
				if(StringUtils.isEmpty(getCurrentUser().signature) && StringUtils.isNotEmpty(content)){
					EventTracker.trackEvent(PublishDailyDynamicActivity.this, "FirstReleasedUGC", "每日动态的用户数");
				}
				
				// Images are encoded on the main thread before the request is sent, so encoding
				// time grows with the number and size of images.
				JSONArray base64Images = encodeImages();
				
				//发布每日动态
		        getAppService().publishDailyDynamic(content, base64Images, new ApiCallback() {

		            // Kept as a field so the Runnable posted below can read the parsed result.
		            private int result;

                    public void handleResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    	getActivityHelper().dismissLoadingDialog();
						final JSONObject o = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
						// A missing "Result" object or "back" key yields -1, which is handled as a
						// failure.
						result = JSONUtils.getInt(o, "back", -1);	// back为1表示成功
						final String text = JSONUtils.getString(o, "url", "").trim();
						// The id and url read here are passed unchanged into the
						// DynamicPublishedEvent on success.
						final int id = JSONUtils.getInt(o, "singnatureId", 0);
						// The signature is updated and saved on the callback's thread before the
						// UI post. As a result, the event built in the Runnable already sees the
						// new user data.
						if(result == 1){
							// 更新当前用户信息
							getCurrentUser().signature = content;
							// 保存用户信息
							getCurrentUser().save();
						}
						// Event posting, setResult and finish run on the main thread through
						// mHandler.
						mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(result == 1){
                                    // 发布成功，发送事件通知
                            		EventBus.getDefault().post(new DynamicPublishedEvent(getCurrentUser().uid, content, getPACN(), id, text));
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    getActivityHelper().showErrorMessage(R.string.text_publish_update_failure);
                                }
                            }
                        });
                        
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }

                    // Every completed response is routed into handleResponse; the cast assumes the
                    // response is a JSONObject.
                    @Override
                    public void onFinish(Object response, ServiceCallback.RequestInfo requestInfo) throws Exception {
                        handleResponse((JSONObject) response, requestInfo);
                    }
                });
		        
		        // Tracking runs right after the request is dispatched, whatever the server later
		        // returns. Image counts map to events: 1 gives singlephoto, more than 1 gives
		        // manyphotos, and 0 gives puretext. content is never empty at this point, so a
		        // post with no images always records puretext.
		        if(isFriendTimeline){
		        	if(imageBeans.size() == 1){
		        		EventTracker.trackEvent(PublishDailyDynamicActivity.this.getMainActivity(), "HP_DynamicList_PublishDynamic_v1635_singlephoto","首页_人脉动态_点击发布动态_发单图");
		        	}else if(imageBeans.size() > 1){
		        		EventTracker.trackEvent(PublishDailyDynamicActivity.this.getMainActivity(), "HP_DynamicList_PublishDynamic_v1635_manyphotos","首页_人脉动态_点击发布动态_发多图");
		        	}
		        	if(StringUtils.isNotEmpty(content) && imageBeans.size() == 0){
		        		EventTracker.trackEvent(PublishDailyDynamicActivity.this.getMainActivity(), "HP_DynamicList_PublishDynamic_v1635_puretext","首页_人脉动态_点击发布动态_发纯文字");
		        	}
		        }else{
		        	if(imageBeans.size() == 1){
		        		EventTracker.trackEvent(PublishDailyDynamicActivity.this.getMainActivity(), "HP_tradeList_PublishDynamic_v1635_singlephoto","首页_行业动态_点击发布动态_发单图");
		        	}else if(imageBeans.size() > 1){
		        		EventTracker.trackEvent(PublishDailyDynamicActivity.this.getMainActivity(), "HP_tradeList_PublishDynamic_v1635_manyphotos","首页_行业动态_点击发布动态_发多图");
		        	}else if(StringUtils.isNotEmpty(content) && imageBeans.size() == 0){
		        		EventTracker.trackEvent(PublishDailyDynamicActivity.this.getMainActivity(), "HP_tradeList_PublishDynamic_v1635_puretext","首页_行业动态_点击发布动态_发纯文字");
		        	}
		        	
		        }
			}
		}
	};
	
    /** 将用户添加的图片进行Base64编码 */
	final JSONArray encodeImages(){
		// One string per image, in grid order. If encoding throws, that image is logged and
		// skipped, which leaves the array shorter than imageBeans.
		JSONArray base64Images = new JSONArray();
		for(int i = 0; i < imageBeans.size(); i++){
			try {
				base64Images.put(new String(Base64.encode(imageBeans.get(i).mImageData,Base64.DEFAULT), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtils.printStackTrace(e);
			}
		}
		return base64Images;
	}
	
    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        boolean isImageItem;

        // Creates a unique cache file named from the current time, asks the camera app to write
        // into it, and waits for request code 200.
        void launchCamera() {
            // 该File对象用于存放摄像机拍照后的图片
            cameraImageFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraImageUri = Uri.fromFile(cameraImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 200);
        }
        
        void openImageChooser(){
            // The chooser may return only the free slots out of nine. For example, with 3 images
            // already added, max_count is 6.
            int maxSize = 9-imageBeans.size();
            Intent intent = new Intent(PublishDailyDynamicActivity.this, com.likebamboo.imagechooser.ui.MainActivity.class);
            intent.putExtra("max_count", maxSize);
            startActivityForResult(intent, 202);
        }

        /** {@inheritDoc} */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
            // The grid shows one extra add tile after the images, at position imageBeans.size().
            // For example, with 2 images, positions 0 and 1 open the preview and position 2 opens
            // the source dialog.
            isImageItem = position != imageBeans.size();

            final String[] labels = new String[] {
                    getString(R.string.text_take_photo_by_camera),
                    getString(R.string.text_take_photo_by_gallery),
                    getString(R.string.text_cancel)
            };

            if (isImageItem) {
                // 预览图片
            	Intent intent = new Intent(PublishDailyDynamicActivity.this, ImageBrowseChooseActivity.class);
                // Paths are in imageBeans order, so "extra_index" points to the tapped image.
                ArrayList<String> imagePaths = getImagePaths();
                intent.putStringArrayListExtra("extra_images", imagePaths);
                intent.putExtra("extra_index", position);
                intent.putExtra("extra_show_bottom", false);
                startActivityForResult(intent, 246);
                
            } else {

                new AlertDialog.Builder(PublishDailyDynamicActivity.this.getMainActivity())
                        .setTitle(R.string.text_update_a_product_picture_title)
                        .setItems(labels, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Row 0 opens the camera and row 1 opens the chooser. The cancel
                                // row only reaches the dismiss call.
                                switch (which) {
                                    case 0:
                                        // 使用摄像头拍照
                                        launchCamera();
                                        break;
                                    case 1:
                                        // 从相册选择图片
                                        openImageChooser();
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    };

	View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is read as the image's index. Out-of-range indexes are ignored, but the grid
			// is refreshed in either case.
			int index = (Integer)v.getTag();
			if(index >= 0 && index < imageBeans.size()){
				imageBeans.remove(index);
			}
			refreshImages();
		}
		
	};
	
    /** 刷新图片列表 */
    public void refreshImages() {
    	imageAdapter.setImageBeans(imageBeans);
    	imageAdapter.notifyDataSetChanged();
    }

    /** 取出所有图片路径 */
	public final ArrayList<String> getImagePaths() {
        ArrayList<String> imagePaths = new ArrayList<String>();
        for (DynamicImageAdapterBean imageBean : imageBeans) {
            imagePaths.add(imageBean.mPath);
        }
        return imagePaths;
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                // Building each DynamicImageAdapterBean is done on a new thread. Only the finished
                // list is handed back to the main thread to be appended.
                new Thread(
                        new Runnable() {

                            @Override
                            public void run() {
                                // 显示Loading
                            	PublishDailyDynamicActivity.this.getActivityHelper().showLoadingDialog(R.string.text_loading_image);
                            	// A null or empty "gallery_list" adds nothing, but the refresh and
                            	// the dialog dismissal are still posted.
                            	ArrayList<String> returnedData = data.getStringArrayListExtra("gallery_list");
                            	final List<DynamicImageAdapterBean> loadedBeans = new ArrayList<DynamicImageAdapterBean>();
                            	if(returnedData != null && returnedData.size() > 0){
                            		for(String path : returnedData){
                            			final DynamicImageAdapterBean imageBean = new DynamicImageAdapterBean(PublishDailyDynamicActivity.this, path);
                            			// Paths whose bitmap or byte data did not load are dropped
                            			// without notice.
                            			if (imageBean.mBitmap != null && imageBean.mImageData != null) {
                                            loadedBeans.add(imageBean);
                                        }
                            		}
                            	}
                            	PublishDailyDynamicActivity.this.mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageBeans.addAll(loadedBeans);
                                        // 刷新图片列表
                                    	refreshImages();
                                        // 隐藏Loading
                                    	getActivityHelper().dismissLoadingDialog();
                                    }
                                });
                            }
                        }).start();
            } 
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // Null when launchCamera has not run in this process, so there is no file to read.
                if (cameraImageFile == null) {
                    return;
                }
                // The camera can report RESULT_OK without writing the file; in that case only an
                // error toast is shown.
                if (cameraImageFile.exists()) {
                    new Thread(
                            new Runnable() {

                                @Override
                                public void run() {
                                    // 显示Loading提示
                                	getActivityHelper().showLoadingDialog(R.string.text_loading_image);
                                    final DynamicImageAdapterBean imageBean = new DynamicImageAdapterBean(PublishDailyDynamicActivity.this,
                                            cameraImageFile.getPath());
                                    PublishDailyDynamicActivity.this.mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A failed decode adds nothing, yet the grid is
                                            // refreshed and the loading dialog is dismissed all
                                            // the same.
                                            if (imageBean.mBitmap != null && imageBean.mImageData != null) {
                                                imageBeans.add(imageBean);
                                            }
                                            // 刷新图片列表
                                        	refreshImages();
                                            // 隐藏Loading提示
                                            getActivityHelper().dismissLoadingDialog();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.publish_daily_dynamic);
        super.onCreate(savedInstanceState);
        
        // Defaults to false, which selects the trade-list analytics events.
        isFriendTimeline = getIntent().getBooleanExtra("extra_is_friendtimelinelist_come", false);
        
        // 标题
        getNavigationBarHelper().titleView.setText(R.string.text_publish_daily_dynamic_title);

        // 导航
        getNavigationBarHelper().showCloseButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImage.setVisibility(View.GONE);
        getNavigationBarHelper().rightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightText.setText(R.string.text_publish);
        getNavigationBarHelper().rightText.setOnClickListener(publishClickListener);
        
        // The tips view is laid out but starts hidden, so its space is still reserved.
        tipsText.setVisibility(View.INVISIBLE);
        
        // 图片
        imageGrid = (ExpandGridView)findViewById(R.id.gridview);
        imageAdapter = new DynamicImageGridAdapter(PublishDailyDynamicActivity.this, imageGrid);
        // The delete listener is given to the adapter before the adapter is attached to the grid.
        imageAdapter.onDeleteClickListener = deleteClickListener;
        imageGrid.setOnItemClickListener(itemClickListener);
        imageGrid.setAdapter(imageAdapter);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles every bitmap and nulls the reference, then empties the list, so the decoded
        // images are not held after the screen is destroyed.
        for (DynamicImageAdapterBean imageBean : imageBeans) {
            if (imageBean != null && imageBean.mBitmap != null) {
                imageBean.mBitmap.recycle();
                imageBean.mBitmap = null;
            }
        }
        imageBeans.clear();
    }
}
