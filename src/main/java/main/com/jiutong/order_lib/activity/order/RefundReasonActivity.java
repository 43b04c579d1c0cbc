/*
 * Shows the details of a refund request for one order and lets the user agree to it or phone
 * support. onCreate reads the order key and three role flags from the Intent, shows a loading
 * indicator and asks RefundPresenter for the detail. The presenter answers through onDetailResult,
 * which posts a DetailRunnable to mHandler; that runnable parses the JSON into refundInfo and
 * fills the views. Pressing agree sends the parsed amount back through the presenter, and
 * onSubmitResult then posts an EventTempEntity on the EventBus and closes the screen. The agree
 * click reads refundInfo, which is only set once a successful detail has been parsed.
 */
package main.com.jiutong.order_lib.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.google.gson.Gson;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.PhotoGridHelper;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.adapter.bean.RefundReasonEntity;
import main.com.jiutong.order_lib.presenter.RefundPresenter;
import main.com.jiutong.order_lib.view.widget.PhotoPickerView;

public class RefundReasonActivity extends AbstractBaseActivity implements View.OnClickListener, PhotoPickerView.PhotoPickerCallback {

    @ViewInject(R.id.txt_order_text_apply_price)
    TextView applyPriceText;
    @ViewInject(R.id.txt_order_apply_type)
    TextView applyTypeText;
    @ViewInject(R.id.txt_order_text_get_type)
    TextView getTypeText;
    @ViewInject(R.id.txt_order_text_refund_reason)
    TextView refundReasonText;
    @ViewInject(R.id.order_btn_link_us)
    Button linkUsButton;
    @ViewInject(R.id.order_btn_agree)
    Button agreeButton;
    @ViewInject(R.id.get_type_layout)
    LinearLayout getTypeLayout;

    private PhotoGridHelper photoGridHelper;
    private RefundPresenter refundPresenter;
    private String orderKey;
    /**
     * Read from the "buyer" extra; when true the link-us button is hidden whatever the other flags
     * say.
     */
    private boolean isBuyer;
    /**
     * Read from the "applyed" extra; when true the agree button is made visible once the detail
     * has loaded.
     */
    private boolean applied;
    /**
     * Read from the "is_agree" extra; when true the link-us button stays hidden after the detail
     * loads.
     */
    private boolean isAgree;
    RefundReasonEntity refundInfo;
    /**
     * Applies a successful detail response to the views; it is created in onDetailResult and
     * posted through mHandler, so parsing and view changes happen together on the handler's
     * thread.
     */
    private class DetailRunnable implements Runnable {

        private ImResponse response;

        public DetailRunnable(ImResponse result){
            response = result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // response.data is turned back into text with toString and parsed by Gson; the result
            // is kept in the field because onClick later reads the amount from it.
            refundInfo = new Gson().fromJson(response.data.toString(),RefundReasonEntity.class);

            if(applied){
                agreeButton.setVisibility(View.VISIBLE);
            }
            if(isAgree){
                linkUsButton.setVisibility(View.GONE);
            }else{
                linkUsButton.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(refundInfo.getData().getReason())){
                refundReasonText.setVisibility(View.GONE);
            }
            if(refundInfo.getData().getRefundType()==2){
                getTypeLayout.setVisibility(View.GONE);
            }

            //买方不可联系我们
            if(isBuyer){
                linkUsButton.setVisibility(View.GONE);
            }
            if(refundInfo.getData().getRefundType()==2){
                getTypeLayout.setVisibility(View.GONE);
            }

            // The amount is prefixed with the yuan sign, so an amount of 12.5 shows as "￥12.5".
            applyPriceText.setText("￥" + refundInfo.getData().getAmount());
            applyPriceText.setTextColor(Color.parseColor("#ffff7817"));
            // refundType 1 selects the refund-only label; every other value, 2 included, selects
            // the return-and-refund label.
            applyTypeText.setText(refundInfo.getData().getRefundType()==1?"仅退款，无需退货":"退货退款");
            // goodStatus 1 selects the not-received label; any other value shows the received
            // label.
            getTypeText.setText(refundInfo.getData().getGoodStatus()==1?"未收到货":"已收到货");
            refundReasonText.setText(""+refundInfo.getData().getReason());

            showVoucherPics(refundInfo.getData().getVoucherPicsList());

        }
    }

    /**
     * Called by the presenter after agreeRefund. The outcome is taken from result.isSuccess(), and
     * loading is hidden on both paths.
     */
    @Override
    public void onSubmitResult(ImResponse result, boolean isSuccess) {
        if(result.isSuccess()){
            EventTempEntity entity = new EventTempEntity();
            EventBus.getDefault().post(entity);
            finish();
        }else{
            getActivityHelper().showResponseMessage(result,"请求发送失败请重试");
        }
        getActivityHelper().hideLoading();
    }

    /**
     * 显示凭证
     */
    public void showVoucherPics(ArrayList<String> voucherPics){
        photoGridHelper.showImages(voucherPics);
    }

    /**
     * Unlike onSubmitResult, the view updates are deferred to the handler, while hideLoading runs
     * straight away.
     */
    @Override
    public void onDetailResult(ImResponse result, boolean isSuccess) {
        if(result.isSuccess()){
            mHandler.post(new DetailRunnable(result));
        }else{
            getActivityHelper().showResponseMessage(result,"请求发送失败请重试");
        }
        getActivityHelper().hideLoading();
    }

    /**
     * In direct upload mode the finish animation action is the fixed value 2; otherwise the base
     * class decides.
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        if (ServiceManager.isDirectUploadMode()) {
            return 2;
        }
        return super.getActivityFinishAnimationAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers results that arrive before onCreate has built the presenter.
        if (refundPresenter != null) {
            refundPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_btn_link_us:
                getActivityHelper().callPhone(getString(R.string.us_phone));
                break;
            case R.id.order_btn_agree:
                // The amount is sent as text, e.g. 12.5 becomes "12.5", together with the order
                // key from the Intent.
                refundPresenter.agreeRefund(String.valueOf(refundInfo.getData().getAmount()),orderKey);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.refund_reason_act);
        super.onCreate(savedInstanceState);
        orderKey = getIntent().getStringExtra("order_key");
        applied = getIntent().getBooleanExtra("applyed",false);
        isAgree = getIntent().getBooleanExtra("is_agree",false);
        isBuyer = getIntent().getBooleanExtra("buyer",false);
        getNavigationBarHelper().titleText.setText(R.string.order_text_refund_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getActivityHelper().showLoading();
        photoGridHelper = new PhotoGridHelper(this, 10, true);

        refundPresenter = new RefundPresenter(this,this);
        refundPresenter.bindButtons(agreeButton,linkUsButton);
        // Link-us starts hidden; DetailRunnable sets its final visibility once the detail is
        // known.
        linkUsButton.setVisibility(View.GONE);
        // Starts the request; its answer comes back through onDetailResult.
        refundPresenter.loadRefundDetail(orderKey);
    }

    /**
     * Photo picker results are passed straight on to the grid that shows the vouchers.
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
