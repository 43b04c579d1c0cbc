/*
 * Lets a user request a refund for one order. The user picks refund-only or return-and-refund,
 * says whether the goods arrived, enters an amount capped by the order's refundable sum, gives a
 * reason and attaches photos. A tap on submit runs checkRefundInput and then submitRefund, which
 * takes one of two paths chosen by ServiceManager.isNewVersion(): the newer path sends Base64
 * images inline through getAppService(), and the older one uploads photos first and hands their
 * ids to RefundPresenter. Both paths end in onApplyResult, which broadcasts the change and closes
 * the screen on success. The two boolean flags hold the current choices and are rewritten by the
 * click handlers.
 */
package main.com.jiutong.order_lib.activity.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.upload.sdk.http.UploadResult;
import com.upload.sdk.storage.UploadCallback;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.friend.PhotoGridHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.bellatro.client.android.service.ServiceManager;

import java.util.ArrayList;

import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.event.OrderChangedEvent;
import main.com.jiutong.order_lib.presenter.RefundPresenter;
import main.com.jiutong.order_lib.view.callback.RefundCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyForRefundActivity extends AbstractBaseActivity implements View.OnClickListener, RefundCallbacks.ResultListener {

    private TextView maxRefundText;// 最多可退款
    private EditText priceEdit;// 退款金额
    private Button submitButton;// 提交退款
    private EditText reasonEdit;// 退款原因

    private LinearLayout getGoodsLayout;// 已收到货
    private LinearLayout notGetGoodsLayout;// 未收到货
    private CheckBox priceCommodityCheck;// 退货退款
    private CheckBox priceCheck;// 退款
    private CheckBox getGoodsCheck;// 已收到货
    private CheckBox notGetGoodsCheck;// 未收到货

    private PhotoGridHelper photoAdapter;

    /**
     * Both are read from the intent extras "order_key" and "apply_price" in onCreate. applyPrice
     * is parsed as a float during validation, so it must be numeric text by the time submit is
     * pressed.
     */
    private String orderKey, applyPrice;// 订单id与申请退款的最高金额

    private LinearLayout priceLayout;// 退款
    private LinearLayout priceCommodityLayout;// 退货退款
    private LinearLayout chooseLayout;

    RefundPresenter refundPresenter;

    /**
     * Selection state sent with the request as codes, where true becomes 2 and false becomes 1.
     * Both start true (return-and-refund with goods received) and change only through
     * updatePriceOptions and updateGetGoodsOptions.
     */
    private boolean isPriceCommodityChosen = true;
    private boolean isGoodsReceived = true;

    /**
     * Sends the amount exactly as typed; it is reached only after checkRefundInput(price) returned
     * true.
     */
    private void submitRefund(final String price) {
        if (ServiceManager.isNewVersion()) {
            // Photos travel inside the request itself as Base64 text. Items with an empty byte
            // array are left out, so three grid items where one has no data produce a two-entry
            // array.
            JSONArray imageJson = new JSONArray();
            for (GridImageAdapterBean adapterBean : photoAdapter.getItems()) {
                if (adapterBean.mBitmapData.length > 0) {
                    imageJson.put(new String(Base64.encode(adapterBean.mBitmapData, Base64.DEFAULT)));
                }
            }
            // The argument order here is refund type, then goods-received code, then reason and
            // images; the presenter call in the older branch takes the goods code last.
            getAppService().applyRefund(orderKey, price,
                    isPriceCommodityChosen ? 2 : 1, isGoodsReceived ? 2 : 1
                    , reasonEdit.getText().toString(), imageJson, new ApiCallback() {

                        @Override
                        public void onStart() {
                            getActivityHelper().showProgress();
                        }

                        public void onSuccess(ImResponse response, RequestInfo requestInfo) throws Exception {
                            getActivityHelper().hideProgress();
                            onApplyResult(response, response.isSuccess());
                        }

                        // Routes the raw result to onSuccess, so either callback hides the
                        // progress and dispatches through onApplyResult in the same way.
                        @Override
                        public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
                            onSuccess((ImResponse) result, requestInfo);
                        }

                        @Override
                        public void onError(Exception e) {
                            getActivityHelper().hideProgress();
                            getActivityHelper().showException(e);
                        }
                    });
        } else {
            // Progress is shown before any upload, so it stays up while failed images are retried
            // ahead of the actual request.
            getActivityHelper().showProgress();
            for (GridImageAdapterBean adapterBean : photoAdapter.getItems()) {
                // Each pass uploads at most one not-yet-uploaded image and then returns. When that
                // upload succeeds, the callback calls submitRefund again, which walks the list
                // anew. With two failed images that means two uploads, then a third call that
                // reaches the presenter.
                if (!adapterBean.mIsUploadSuccess) {// 图片上传失败时，先上传失败的图片
                    photoAdapter.uploadImage(adapterBean, true, new UploadCallback() {

                        @Override
                        public void onUploadResult(String url, UploadResult uploadResult, JSONObject resp) {
                            if (uploadResult.isOk()) {
                                submitRefund(price);// 再次提交
                            }
                        }
                    });
                    return;
                }
            }
            // Reached only when every item reports mIsUploadSuccess. The server receives the
            // uploaded ids rather than image bytes, and the result comes back to this activity as
            // the presenter's ResultListener.
            refundPresenter.applyRefund(orderKey, price, isPriceCommodityChosen ? 2 : 1, reasonEdit.getText()
                                                                                                    .toString(), photoAdapter.getUploadedIds(), isGoodsReceived ? 2 : 1);
        }
    }

    /**
     * 退货方式的选择
     */
    private void updatePriceOptions() {
        // Return-and-refund implies the goods were received, so the flag and both checkboxes are
        // forced to that state and the received/not-received chooser is hidden. Refund-only shows
        // the chooser and keeps whatever goods flag was set before.
        if (priceCommodityCheck.isChecked()) {
            isPriceCommodityChosen = true;
            //确认收货设为已收货
            isGoodsReceived = true;
            getGoodsCheck.setChecked(true);
            notGetGoodsCheck.setChecked(false);
            chooseLayout.setVisibility(View.GONE);
        } else {
            isPriceCommodityChosen = false;
            chooseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交退款的申请验证
     */
    private boolean checkRefundInput(String price) {
        // Checks run in order; the first failure shows its toast and returns false, and true comes
        // back only when all pass. Examples: "" asks for an amount, "abc" fails parsing, "0.00"
        // parses to 0 and is refused, and "120" against an applyPrice of "100" exceeds the cap.
        // Photos are required only on the older API path.
        if (StringUtils.isEmpty(price)) {
            getActivityHelper().showToast("请输入退款金额");
        } else if (!isNumeric(price)) {
            getActivityHelper().showToast("请输入正确的退款金额");
        } else if (Float.parseFloat(price) == 0) {
            getActivityHelper().showToast("退款金额必须大于0");
        } else if (Float.parseFloat(price) > Float.parseFloat(applyPrice)) {
            getActivityHelper().showToast("退款金额不能大于订单金额");
        } else if (StringUtils.isEmpty(reasonEdit.getText().toString())) {
            getActivityHelper().showToast("请输入退款原因");
        } else if (!(ServiceManager.isNewVersion()) && (photoAdapter.getItems().size() == 0)) {//老接口验证图片
            getActivityHelper().showToast("请上传退款凭证");
            return false;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Treats any text Float.parseFloat accepts as numeric, catching its NumberFormatException here
     * so that checkRefundInput can parse safely afterwards.
     */
    private static boolean isNumeric(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 收货状态的选择
     */
    private void updateGetGoodsOptions() {
        // Mirrors the received checkbox into the flag. onClick has already made the two goods
        // checkboxes mutually exclusive before this runs.
        if (getGoodsCheck.isChecked()) {
            isGoodsReceived = true;
        } else {
            isGoodsReceived = false;
        }
    }


    /**
     * Looks up every view field. It must run after setContentView and before the presenter binding
     * and the text setup in onCreate, which use these fields.
     */
    public void initViews() {
        maxRefundText = (TextView) findViewById(R.id.order_txt_apply);
        priceEdit = (EditText) findViewById(R.id.edit_apply_price);
        submitButton = (Button) findViewById(R.id.order_btn_up_apply);
        reasonEdit = (EditText) findViewById(R.id.edit_apply_reason);
        getGoodsLayout = (LinearLayout) findViewById(R.id.check_get_layout);
        notGetGoodsLayout = (LinearLayout) findViewById(R.id.check_not_get_layout);
        priceLayout = (LinearLayout) findViewById(R.id.check_price_layout);
        priceCommodityLayout = (LinearLayout) findViewById(R.id.check_price_commodity_layout);
        priceCommodityCheck = (CheckBox) findViewById(R.id.order_check_price_commodity);
        priceCheck = (CheckBox) findViewById(R.id.order_check_price);
        getGoodsCheck = (CheckBox) findViewById(R.id.order_check_get);
        notGetGoodsCheck = (CheckBox) findViewById(R.id.order_check_not_get);
        chooseLayout = (LinearLayout) findViewById(R.id.choose_layout);
    }

    @Override
    public void onApplyResult(ImResponse imResponse, boolean success) {
        if (success) {
            EventBus.getDefault().post(new OrderChangedEvent());
            EventTempEntity eventTempEntity = new EventTempEntity();
            eventTempEntity.toastMessage = "退款申请已提交";
            EventBus.getDefault().post(eventTempEntity);
            finish();
        } else {
            getActivityHelper().showError(imResponse, "申请退款失败");
        }
    }

    /**
     * Left empty; the outcome is handled in onApplyResult.
     */
    @Override
    public void onApplyFinished(ImResponse imResponse, boolean success) {

    }

    @Override
    protected int getActivityFinishAnimationAction() {
        // On the newer API this returns the fixed action 2; otherwise the base class decides.
        if (ServiceManager.isNewVersion())
            return 2;
        return super.getActivityFinishAnimationAction();
    }

    @Override
    public void onClick(View v) {
        // Each row click acts like a radio pair: it checks its own box, clears the partner, then
        // recomputes the matching flag. These rows and the submit button are handed to
        // refundPresenter.bindViews in onCreate.
        switch (v.getId()) {
            case R.id.check_price_commodity_layout://退货退款
                priceCommodityCheck.setChecked(true);
                priceCheck.setChecked(false);

                updatePriceOptions();
                break;
            case R.id.check_price_layout://退款
                priceCheck.setChecked(true);
                priceCommodityCheck.setChecked(false);

                updatePriceOptions();
                break;
            case R.id.check_not_get_layout://未收到货
                notGetGoodsCheck.setChecked(true);
                getGoodsCheck.setChecked(false);

                updateGetGoodsOptions();
                break;
            case R.id.check_get_layout://已收到货
                getGoodsCheck.setChecked(true);
                notGetGoodsCheck.setChecked(false);

                updateGetGoodsOptions();
                break;
            case R.id.order_btn_up_apply://提交退款
                // The raw text is validated and submitted as typed, without trimming or
                // reformatting.
                String price = priceEdit.getText().toString();
                if (checkRefundInput(price)) {
                    submitRefund(price);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup already sees these
        // views.
        setContentView(R.layout.applyrefund_act);
        super.onCreate(savedInstanceState);

        initViews();

        orderKey = getIntent().getStringExtra("order_key");
        applyPrice = getIntent().getStringExtra("apply_price");

        getNavigationBarHelper().titleText.setText(getString(R.string.order_text_apply_reund_title));
        getNavigationBarHelper().setup();
        getNavigationBarHelper().rightView.setVisibility(View.INVISIBLE);

        // Created with this activity as both context and listener, and before bindViews, which
        // receives the clickable rows and the submit button.
        refundPresenter = new RefundPresenter(this, this);

        refundPresenter.bindViews(priceCommodityLayout, priceLayout
                , notGetGoodsLayout, getGoodsLayout, submitButton);

        maxRefundText.setText("最多退还￥:" + applyPrice);

        // The photo grid is built last, with arguments and drawables that depend on the API
        // version. It must exist before any submit or returned photo reaches the methods that use
        // it.
        if (ServiceManager.isNewVersion()) {
            photoAdapter = new PhotoGridHelper(this, 10
                    , R.drawable.add_pic_bg, R.drawable.add_pic_bg
                    , R.drawable.add_pic_bg, R.drawable.add_pic_bg);
        } else {
            photoAdapter = new PhotoGridHelper(this, 12
                    , R.drawable.upload_apply, R.drawable.upload_apply
                    , R.drawable.upload_apply, R.drawable.upload_apply);
        }
    }

    /**
     * These overrides hand a cropped image, or picked file paths with their compress flags, to the
     * photo grid together with the request id.
     */
    @Override
    public void processCropPhoto(int requestId, Bitmap cropImg) {
        photoAdapter.addCropPhoto(requestId, cropImg);
    }

    @Override
    public void processGalleryPhotos(int requestId, ArrayList<String> filePathList, ArrayList<Boolean> isCompressList) {
        photoAdapter.addGalleryPhotos(requestId, filePathList, isCompressList);
    }
}
