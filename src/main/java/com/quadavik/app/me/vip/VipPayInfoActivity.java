/*
 * Confirms and starts payment for one VIP price option, passed in the intent under
 * "extra_deadLinePricePayBean". onCreate shows the option's prices and wires two radio buttons
 * that clear each other, with Alipay checked by default. The pay button records the chosen way in
 * payWayType and asks the app service to create an order. payCallback reads payWayType to choose
 * how to handle the returned order. The Alipay path decodes it, runs PayTask and posts the result
 * to payHandler, which may refresh user info and then closes the screen. The WeChat path decodes
 * nested parameters and hands them to WeiXin.sendWeChatPayReq.
 */
package com.quadavik.app.me.vip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.pay.WeChatPayChecker;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

import pay.PayResult;

/**
 * VIP支付
 */
public class VipPayInfoActivity extends AbstractBaseActivity {
    // View's
    @ViewInject(R.id.text_pay_title)
    private TextView payTitleText;
    @ViewInject(R.id.text_pay)
    private TextView payPriceText;
    @ViewInject(R.id.text_discount_pay)
    private TextView discountPriceText;
    @ViewInject(R.id.radio_alipay)
    private RadioButton alipayRadio;
    @ViewInject(R.id.radio_wechat)
    private RadioButton wechatRadio;
    @ViewInject(R.id.pay_way_alipay)
    private View alipayWayView;
    @ViewInject(R.id.pay_way_wechat)
    private View wechatWayView;
    @ViewInject(R.id.button_pay)
    private Button payButton;
    // Data's
    private DeadLinePriceBean selectedPriceBean;
    /**
     * 0 means Alipay and 1 means WeChat. It is set in the pay button handler before the order
     * request and read later by payCallback, so the two must agree.
     */
    private int payWayType = 0;

    /**
     * Tapping the whole row checks its radio button; the radio listeners from onCreate then
     * uncheck the other one.
     */
    private final View.OnClickListener payWayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.pay_way_alipay) {
                alipayRadio.setChecked(true);
            } else if (viewId == R.id.pay_way_wechat) {
                wechatRadio.setChecked(true);
            }
        }
    };

    private final View.OnClickListener payButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 未选择支付方式
            if (!wechatRadio.isChecked() && !alipayRadio.isChecked()) {
                Toast.makeText(getMainActivity(), R.string.please_select_pay_way, Toast.LENGTH_SHORT).show();
                return;
            }

            // selectedPriceBean is non-null here because onCreate attaches this listener only when
            // the bean was found.
            final int month = selectedPriceBean.month;

            if (alipayRadio.isChecked()) {
                payWayType = 0;
            } else if (wechatRadio.isChecked()) {
                payWayType = 1;
                // When the checker reports WeChat pay unavailable, the click returns before the
                // loading view and the order request.
                WeChatPayChecker payChecker = new WeChatPayChecker(VipPayInfoActivity.this);
                if (!payChecker.isAvailable()) {
                    return;
                }
            }

            // The loading view is dismissed in payCallback's onComplete.
            getActivityHelper().showLoadingView();
            getAppService().createVipOrder(month, payWayType, payCallback);
        }
    };

    private final ServiceCallback<JSONObject> payCallback = new ApiCallback() {

        public void parsePayResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo) throws Exception {
            JSONObject Result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            String orderInfo = JSONUtils.getString(Result, "order", "");
            if (StringUtils.isNotEmpty(orderInfo)) {
                // Chooses the payment path from the payWayType recorded when the order was
                // requested.
                switch (payWayType) {
                    case 0: {
                        EventTracker.onEvent(getMainActivity(), "alipayPay", "通过淘宝支付点击数");
                        // For Alipay, "order" is Base64 text of a UTF-8 order string passed to
                        // PayTask.pay. The returned result is sent as message what=1 to
                        // payHandler, which closes the screen.
                        byte[] decodedOrderInfo = Base64.decode(orderInfo, Base64.DEFAULT);
                        String orderStr = new String(decodedOrderInfo, "utf-8");
                        String result = new PayTask(VipPayInfoActivity.this).pay(orderStr, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                    break;
                    case 1: {
                        EventTracker.onEvent(getMainActivity(), "weChatPay", "通过微信支付点击数");
                        // For WeChat, "order" is JSON text. A missing retcode defaults to -1,
                        // which takes the failure branch and shows an error message.
                        JSONObject data = new JSONObject(orderInfo);
                        String customInfo = JSONUtils.getString(data, "retmsg", "").trim();
                        /**
                         * retcode小于0表示订单创建失败，否则retmsg为Base64编码的支付参数
                         */
                        final int retCode = JSONUtils.getInt(data, "retcode", -1);
                        if (retCode < 0) {
                            getActivityHelper().showMessage("抱歉，订单创建失败！");
                        } else {
                            // retmsg is decoded from Base64 into UTF-8 JSON holding the parameters
                            // for the WeChat request.
                            byte[] weChatPayInfoBytes = Base64.decode(customInfo, Base64.DEFAULT);
                            String weChatPayInfo = new String(weChatPayInfoBytes, "utf-8");
                            // 解析签字后的订单信息等数据给第三方支付的接口
                            JSONObject info = new JSONObject(weChatPayInfo);
                            // Each field is trimmed, and a missing field becomes an empty string
                            // rather than null.
                            String timestamp = JSONUtils.getString(info, "timestamp", "").trim();
                            String noncestr = JSONUtils.getString(info, "noncestr", "").trim();
                            String appId = JSONUtils.getString(info, "appid", "").trim();
                            String partnerId = JSONUtils.getString(info, "partnerid", "").trim();
                            String appKey = JSONUtils.getString(info, "appkey", "").trim();
                            String prepayId = JSONUtils.getString(info, "prepayid", "").trim();
                            String sign = JSONUtils.getString(info, "sign", "").trim();

                            // 向微信发送支付请求
                            WeiXin.sendWeChatPayReq(VipPayInfoActivity.this, appId, appKey, noncestr, partnerId, prepayId, timestamp, sign);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onComplete() {
            // Dismisses the loading view that the pay button showed before createVipOrder.
            getActivityHelper().dismissLoadingView();
        }

        @Override
        public void onError(Exception err) {
            getActivityHelper().handleError(err);
        }

        @Override
        public void onFinish(Object response, ServiceCallback.RequestInfo requestInfo) throws Exception {
            parsePayResponse((JSONObject) response, requestInfo);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResultMessage();

                    // Only an exact match with this result message triggers a user-info refresh.
                    // The screen closes whether or not the payment succeeded.
                    if (resultInfo.equals("操作成功")) {
                        // The null callback means the refresh result is not handled on this
                        // screen.
                        getAppService().refreshUserInfo((ServiceCallback<JSONObject>) null);
                    }

                    VipPayInfoActivity.this.finish();
                }
                break;
            }
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.vip_pay);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        int currentAppId = App20Utils.getCurrentAppId();
        // When the current app id is 0, the WeChat row keeps its layout visibility; otherwise
        // MultiAppConfigInfo.WXPayEnable decides whether it is shown.
        if (currentAppId != 0)
            wechatWayView.setVisibility(MultiAppConfigInfo.WXPayEnable ? View.VISIBLE : View.GONE);

        // Without this bean, none of the views, listeners or navigation bar below are set up, and
        // the pay button stays inert.
        selectedPriceBean = (DeadLinePriceBean) getIntent().getParcelableExtra("extra_deadLinePricePayBean");
        if (selectedPriceBean != null) {
            payTitleText.setText(selectedPriceBean.desc);

            payPriceText.setText(getString(R.string.v2_text_pay_money_info, "￥" + selectedPriceBean.price));

            // The discount line is shown only when discount is above zero.
            discountPriceText.setText(getString(R.string.v2_text_pay_discount_money_info, selectedPriceBean.discount));
            discountPriceText.setVisibility(selectedPriceBean.discount > 0 ? View.VISIBLE : View.GONE);

            alipayWayView.setOnClickListener(payWayClickListener);
            wechatWayView.setOnClickListener(payWayClickListener);

            // Checked before the radio listeners are attached, so no listener runs for this
            // default choice.
            alipayRadio.setChecked(true);

            payButton.setOnClickListener(payButtonClickListener);

            // Each radio clears the other when it becomes checked, so at most one payment way is
            // selected at a time.
            alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        wechatRadio.setChecked(false);
                    }
                }
            });

            wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        alipayRadio.setChecked(false);
                    }
                }
            });

            getNavigationBarHelper().titleView.setText(R.string.v3_text_vip_pay);
            getNavigationBarHelper().setLeftButtonAsBack();
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
    }
}
