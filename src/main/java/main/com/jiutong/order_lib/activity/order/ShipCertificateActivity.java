/*
 * Lets a user enter a delivery number and voucher pictures and submit the shipment for an order,
 * or view an existing shipment with the field locked. onCreate reads the order key and an optional
 * order detail from the Intent, builds a photo grid whose placeholder icons depend on the upload
 * mode, and then calls initLogisticsView. The ship button passes through onClick's input checks
 * into submitDelivery. In direct upload mode submitDelivery sends all image bytes Base64-encoded
 * in one call. Otherwise it uploads images one at a time, calling itself again after each upload,
 * and finally sends their URLs.
 */
package main.com.jiutong.order_lib.activity.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.upload.sdk.http.UploadResult;
import com.upload.sdk.storage.UploadCallback;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.PhotoGridHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderDetailEntity;
import main.com.jiutong.order_lib.event.OrderChangedEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发货凭证
 */

public class ShipCertificateActivity extends AbstractBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.order_btn_ship)
    Button shipButton;
    @ViewInject(R.id.order_edit_ship)
    EditText deliveryNoEdit;
    
    /**
     * Order detail passed in the Intent; when it is null or has no logistics, the screen stays in
     * new-shipment mode.
     */
    private OrderDetailEntity.DataEntity productInfo;
    private PhotoGridHelper photoGridHelper;
    private boolean isBuyer;
    private String orderKey;

    /**
     * Only the first logistics entry is used. It fills and locks the delivery number, hides the
     * ship button and shows the stored voucher pictures in a new grid built with (10, true), which
     * replaces the grid made in onCreate. The ship button's listener is also replaced by one that
     * updates this logistics entry by id instead of submitting a new shipment.
     */
    private void initLogisticsView() {
        if (productInfo != null) {
            if (productInfo.getOrderLogistics()!=null&&!productInfo.getOrderLogistics().isEmpty()){
                photoGridHelper = new PhotoGridHelper(this, 10, true);
                final OrderDetailEntity.DataEntity.OrderLogisticsEntity logistics = productInfo.getOrderLogistics().get(0);
                deliveryNoEdit.setText(logistics.getDeliveryNo());
                // Puts the cursor after the last character, e.g. delivery number "SF123" gives
                // position 5.
                deliveryNoEdit.setSelection((logistics.getDeliveryNo().length()));
                List<String> voucherPics = logistics.getVoucherPics();
                deliveryNoEdit.setEnabled(false);
                deliveryNoEdit.setClickable(false);
                shipButton.setVisibility(View.GONE);
                if (voucherPics != null && !voucherPics.isEmpty()) {
                    // showImages takes an ArrayList, so the list is cast; a list of another type
                    // would throw ClassCastException here.
                    photoGridHelper.showImages((ArrayList<String>)voucherPics);
                }
                shipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Beans with null or empty bitmap bytes are skipped, so only pictures held
                        // as bytes are sent.
                        JSONArray voucherPics = new JSONArray();
                       for (GridImageAdapterBean bean : photoGridHelper.getImageBeans()) {
                            if (bean.mBitmapData != null && bean.mBitmapData.length > 0) {
                                    voucherPics.put(new String(Base64.encode(bean.mBitmapData, Base64.DEFAULT)));
                            }
                        }
                        // Here the delivery number is trimmed before sending; the onClick path
                        // sends the text as typed.
                        getAppService().updateShipment(logistics.getId(), deliveryNoEdit.getText().toString().trim(), voucherPics, new ApiCallback() {
                            @Override
                            public void onStart() {
                                getActivityHelper().showLoading();
                            }

                            public void onSuccess(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                                if (result.isSuccess()){
                                    getActivityHelper().showResponseMessage(result,"保存成功");
                                    finish();
                                }else{
                                    getActivityHelper().showResponseMessage(result,"保存失败请重试");
                                }
                                getActivityHelper().hideLoading();
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().showError(e);
                                getActivityHelper().hideLoading();
                            }

                            @Override
                            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                                // onFinish routes into onSuccess so the same handling runs; the
                                // cast assumes the result is an ImResponse.
                                onSuccess((ImResponse) result, requestInfo);
                            }
                        });
                    }
                });
            }

        }
    }



    /**
     * Outside direct upload mode each call uploads only the first image not yet uploaded and
     * returns; the upload callback calls this method again. With three pending images this gives
     * three uploads, and a fourth pass that finds none pending calls submitDeliveryWithoutPics. If
     * an upload result is not ok, no further call is made.
     */
    private void submitDelivery(final String deliveryNo){
        if (!ServiceManager.isDirectUploadMode()) {
            // upload the next image that is not uploaded yet, then retry
            for (GridImageAdapterBean imageAdapterBean : photoGridHelper.getImageBeans()) {
                if (!imageAdapterBean.mIsUploadSuccess) {
                    photoGridHelper.uploadImage(imageAdapterBean, true, new UploadCallback() {
                        @Override
                        public void onUploadResult(String uploadTag, UploadResult result, JSONObject uploadData) {
                        if (result.isOk()){
                            submitDelivery(deliveryNo);
                        }
                        }
                    });

                    return;
                }
            }
            submitDeliveryWithoutPics(deliveryNo);
        }else{
            // Direct mode skips uploading: bitmap bytes are Base64-encoded with DEFAULT flags,
            // which insert line breaks, and sent in a single submitShipment call with the order
            // key.
            JSONArray voucherPics = new JSONArray();
            for (GridImageAdapterBean bean : photoGridHelper.getImageBeans()) {
                if (bean.mBitmapData.length > 0) {
                    voucherPics.put(new String(Base64.encode(bean.mBitmapData, Base64.DEFAULT)));
                }
            }
            getAppService().submitShipment(orderKey, deliveryNo, voucherPics, new ApiCallback() {
                @Override
                public void onStart() {
                    getActivityHelper().showLoading();
                }

                public void onSuccess(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    if (result.isSuccess()){
                        // Success posts an EventTempEntity with a toast message and an
                        // OrderChangedEvent, shows the message, then finishes.
                        EventTempEntity entity = new EventTempEntity();
                        entity.toastMessage = "发货成功";
                        EventBus.getDefault().post(entity);
                        getActivityHelper().showResponseMessage(result,"发货成功");
                        EventBus.getDefault().post(new OrderChangedEvent());
                        finish();
                    }else{
                        getActivityHelper().showResponseMessage(result,"发货失败请重试");
                    }
                    getActivityHelper().hideLoading();
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                    getActivityHelper().hideLoading();
                }

                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    onSuccess((ImResponse) result, requestInfo);
                }
            });
        }
    }
    /**
     * Sends the grid's image URLs, available once submitDelivery's upload chain has finished,
     * together with the order key and delivery number. Loading is shown before the request here
     * rather than in an onStart callback.
     */
    private void submitDeliveryWithoutPics(String deliveryNo) {
        getActivityHelper().showLoading();
        getAppService().submitShipment(orderKey,deliveryNo, photoGridHelper.getImageUrls(), new ApiCallback() {
            public void onSuccess(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                if (result.isSuccess()){
                    // This path posts only the EventTempEntity, not an OrderChangedEvent.
                    EventTempEntity entity = new EventTempEntity();
                    entity.toastMessage = "发货成功";
                    EventBus.getDefault().post(entity);
                    finish();
                }else{
                    getActivityHelper().showResponseMessage(result,"发货失败请重试");
                }
                getActivityHelper().hideLoading();
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().hideLoading();
                getActivityHelper().showError(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                onSuccess((ImResponse) result, requestInfo);
            }
        });
    }
    @Override
    protected int getActivityFinishAnimationAction() {
        if (ServiceManager.isDirectUploadMode()) {
            return 2;
        }
        return super.getActivityFinishAnimationAction();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_btn_ship:
                // Checks run in order: a delivery number must be present, then at least one
                // picture; only then does submission start.
                final String deliveryNo = deliveryNoEdit.getText().toString();
                if (StringUtils.isEmpty(deliveryNo)){
                    getActivityHelper().showToast(R.string.order_input_certificate_num);
                }else if (photoGridHelper.getImageBeans().size() == 0) {
                    getActivityHelper().showToast(R.string.order_up_ship_pic);
                }else{
                    submitDelivery(deliveryNo);
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shipcertificate_act);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(R.string.order_ship_certificate);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        orderKey = getIntent().getStringExtra("order_key");
        // When the extra is missing, the flag defaults to true.
        isBuyer = getIntent().getBooleanExtra("extra_is_buyer", true);
        productInfo = (OrderDetailEntity.DataEntity) getIntent().getSerializableExtra("extra_send_product_info_bean");
        // Both branches make a grid with the same first argument; only the placeholder drawables
        // differ between the two upload modes.
        if (ServiceManager.isDirectUploadMode()) {
            photoGridHelper = new PhotoGridHelper(this, 10,
                    R.drawable.add_pic_bg, R.drawable.add_pic_bg,
                    R.drawable.add_pic_bg, R.drawable.add_pic_bg);
        }else {
            photoGridHelper = new PhotoGridHelper(this, 10,
                    R.drawable.ship_icon, R.drawable.ship_icon,
                    R.drawable.other_icon, R.drawable.other_icon);
        }
        // The listener is attached before initLogisticsView, so an existing shipment can replace
        // it and hide the button.
        shipButton.setOnClickListener(this);
        initLogisticsView();
    }
    
    /**
     * Forwards picker results to whichever grid is current, including one created by
     * initLogisticsView.
     */
    @Override
    public void processCropPhoto(int requestCode, Bitmap bitmap) {
        this.photoGridHelper.processCropPhoto(requestCode, bitmap);
    }
    
    @Override
    public void processGalleryPhotos(int requestCode, ArrayList<String> imgUrlList, ArrayList<Boolean> newImgUrlList) {
        this.photoGridHelper.processGalleryPhotos(requestCode, imgUrlList, newImgUrlList);
    }
}
