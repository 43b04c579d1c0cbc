/*
 * Shows one order's details to either its buyer or its seller and runs the order actions they may
 * take. onCreate reads the intent extras, builds the presenter, and wraps the list of order lines
 * in an injected header and footer. loadData asks the presenter for the order, and onLoadResult
 * parses it with Gson into orderDetail and fills the adapter. It then posts refreshRunnable, which
 * sets status text and button visibility from the status code and the viewer's role. Clicks,
 * operation results and EventBus events route back through presenter calls or refreshTab, which
 * broadcasts the tab number and reloads this screen.
 */
package main.com.jiutong.order_lib.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.google.gson.Gson;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderDetailEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderDetailListEntity;
import main.com.jiutong.order_lib.adapter.bean.RefreshTab;
import main.com.jiutong.order_lib.adapter.OrderDetailAdapter;
import main.com.jiutong.order_lib.event.CartUpdateEvent;
import main.com.jiutong.order_lib.event.PayResultEvent;
import main.com.jiutong.order_lib.payment.OrderPayment;
import main.com.jiutong.order_lib.presenter.OrderDetailPresenter;
import main.com.jiutong.order_lib.view.order.OrderDetailView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends AbstractListActivity implements View.OnClickListener, OrderDetailView.Listener {

    /** 拼团子布局 */
    @ViewInject(R.id.pingtuan_desc_layout)
    View pingtuanDescLayout;
    /**
     * Divider shown and hidden together with pingtuanDescLayout, depending on whether the order
     * has a topic line.
     */
    @ViewInject(R.id.pingtuan_desc_layout_line)
    View pingtuanDescLayoutLine;

    /**
     * Inflated by inflateHeader. refreshRunnable shows it for known status codes and hides it for
     * any other code.
     */
    private View headerView;
    private View footerView;
    private OrderDetailAdapter adapter;
    /**
     * Stays null until the first successful onLoadResult. Every click branch except the
     * customer-service call and the default case reads it without a check.
     */
    private OrderDetailEntity orderDetail;
    private OrderDetailPresenter presenter;
    /**
     * Taken from the "buyer" extra, which defaults to true. It picks request type 0 (buyer) or 1
     * (seller) in loadData, and it decides which bottom buttons each status shows.
     */
    private boolean isBuyer;
    private String orderKey;
    /**
     * Index of the list tab that opened this screen. It is sent back in RefreshTab events and
     * passed to deleteOrder.
     */
    private int tabNum;
    /**
     * Built anew by each startPay call. It is null until the first payment starts, which is why
     * both result paths check it.
     */
    private OrderPayment payHelper;
    /**
     * Loaded from resources in onCreate and spliced into several status sentences, so those texts
     * follow the resource string.
     */
    private String sellerLabel;
    /**
     * Recomputed on every successful load by hasTopicProduct, before refreshRunnable is posted,
     * because the runnable reads it.
     */
    private boolean isTopicOrder = false;
    /**
     * The show value of the first order line that has a topic id. In status 2, refreshRunnable
     * reads a positive value as still waiting for the group, zero as grouped, and negative as
     * refunded. It is only read when isTopicOrder was just set to true.
     */
    private int topicShow;
    /**
     * Cached by refreshRunnable from orderDetail and passed as an extra to the shipping screen. It
     * is null if no refresh has run yet.
     */
    private OrderDetailEntity.DataEntity orderData;

    /**
     * The injected views below are bound when inflateHeader or inflateFooter calls
     * ViewUtils.inject on its inflated layout, so they cannot be used earlier.
     */
    @ViewInject(R.id.because_title)
    TextView becauseTitle;
    @ViewInject(R.id.because_content)
    TextView becauseContent;
    @ViewInject(R.id.order_detaile_account_name)
    TextView accountName;
    @ViewInject(R.id.order_detaile_account_address)
    TextView accountAddress;
    @ViewInject(R.id.order_items_title)
    TextView orderItemsTitle;
    @ViewInject(R.id.leave_message)
    TextView leaveMessage;
    @ViewInject(R.id.text_postage)
    TextView postage;
    @ViewInject(R.id.txt_count_commodity)
    TextView countCommodity;
    @ViewInject(R.id.txt_count_money)
    TextView countMoney;
    @ViewInject(R.id.account_name_phone)
    TextView accountNamePhone;
    @ViewInject(R.id.btn_send_message)
    Button sendMessageButton;
    @ViewInject(R.id.btn_tel_phone)
    Button telPhoneButton;
    @ViewInject(R.id.btn_cancel_order)
    Button cancelOrderButton;
    @ViewInject(R.id.btn_pay)
    Button payButton;
    @ViewInject(R.id.send_product_info_layout)
    LinearLayout sendProductInfoLayout;
    @ViewInject(R.id.look_refund_layout)
    LinearLayout lookRefundLayout;
    @ViewInject(R.id.log_layout)
    LinearLayout logLayout;
    @ViewInject(R.id.order_id_txt)
    TextView orderIdText;
    @ViewInject(R.id.btn_refund_order)
    Button refundOrderButton;
    @ViewInject(R.id.btn_link_customer)
    Button linkCustomerButton;
    @ViewInject(R.id.order_bottom_layout)
    LinearLayout orderBottomLayout;
    @ViewInject(R.id.btn_update_money)
    Button updateMoneyButton;
    @ViewInject(R.id.btn_del_order)
    Button delOrderButton;
    @ViewInject(R.id.list_layout)
    LinearLayout listLayout;
    @ViewInject(R.id.txt_preferential)
    TextView preferentialText;
    @ViewInject(R.id.pay_function)
    TextView payFunctionText;

    /**
     * Hands every activity result both to the current payment helper, regardless of request code,
     * and to the presenter. Either one is skipped if it has not been created yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (payHelper != null) {
            payHelper.handlePayResult(data);
        }
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A single listener serves every view that inflateFooter hands to the presenter. The fresh
     * Intent is only filled by the two layout branches.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_cancel_order:
                // The custom flavor asks for confirmation before cancelling. Other flavors cancel
                // at once.
                if (ServiceManager.isCustomFlavor()) {
                    new ConfirmDialogBuilder(getMainActivity()).setMessage(R.string.is_cancel_order)
                            .setButtons(null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    presenter.cancelOrder(String.valueOf(orderDetail.getData()
                                            .getOrderID()));
                                }
                            }).show();
                } else {
                    presenter.cancelOrder(String.valueOf(orderDetail.getData().getOrderID()));
                }

                break;
            case R.id.btn_refund_order:
                applyRefund();
                break;
            case R.id.btn_del_order:
                // Deleting passes the role and the tab index along with the order id. The result
                // comes back through onOperateResult.
                presenter.deleteOrder(isBuyer, String.valueOf(orderDetail.getData().getOrderID()), tabNum);
                break;
            case R.id.btn_link_customer:
                getActivityHelper().callPhone(getString(R.string.us_phone));
                break;
            case R.id.btn_pay:
                // The pay button's meaning changes with the status, so handleAction decides what
                // it does, matching the label refreshRunnable gave it.
                handleAction(orderDetail.getData().getStatus());
                break;
            case R.id.btn_update_money:
                presenter.updatePrice(String.valueOf(orderDetail.getData().getOrderID()));
                break;
            case R.id.btn_send_message:
                EventTracker.onEvent(getMainActivity(), "OrderDetail_ContactTheSellerClick_V180",
                        "订单详情_点击发消息");
                // The chat click listener reads the peer's user id from this tag on the clicked
                // view.
                view.setTag(R.id.tag_user_uid, orderDetail.getData().getLinkUserid());
                getJMessageChatActivityHelper().chatClickListener.onClick(view);
                break;
            case R.id.btn_tel_phone:
                getActivityHelper().callPhone(orderDetail.getData().getLinkAccount());
                break;
            case R.id.send_product_info_layout:
                intent.setClass(this, ShipCertificateActivity.class);
                intent.putExtra("extra_is_buyer", isBuyer);
                intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
                // Sends the cached orderData, so this branch depends on refreshRunnable having run
                // at least once.
                intent.putExtra("extra_send_product_info_bean", orderData);
                startActivity(intent);
                break;
            case R.id.look_refund_layout:
                intent.setClass(this, RefundReasonActivity.class);
                intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
                // The refund screen gets flags built from role and status. For example, a seller
                // viewing status 5 gets only "applyed", a buyer viewing status 6 gets "is_agree"
                // and "buyer", and a seller viewing status 6 gets only "is_agree".
                if (!isBuyer && orderDetail.getData().getStatus() == 5) {
                    intent.putExtra("applyed", true);
                }
                if (orderDetail.getData().getStatus() == 6) {
                    intent.putExtra("is_agree", true);
                }
                if (isBuyer) {
                    intent.putExtra("buyer", true);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the pay button's action for the given status. Status 1 starts payment, 3 confirms
     * receipt, and 5 agrees to the refund using the order's refund amount. Status 2 reminds the
     * seller when the viewer is the buyer, or opens the shipping screen otherwise. Any other
     * status does nothing.
     */
    private void handleAction(int status) {
        switch (status) {
            case 1:
                // 待支付
                startPay();
                break;
            case 3:
                // 待确认收货
                presenter.confirmReceipt(String.valueOf(orderDetail.getData().getOrderID()));
                break;
            case 5:
                // 待确认退款
                presenter.agreeRefund(orderDetail.getData().getRefundAmount(),
                        String.valueOf(orderDetail.getData().getOrderID()));
                break;
            case 2:
                // 待发货
                if (isBuyer) {
                    presenter.remindShip(String.valueOf(orderDetail.getData().getOrderID()));
                } else {
                    // This path only sends the order key, without the role or the order bean that
                    // the shipping-info layout click adds.
                    Intent intent = new Intent();
                    intent.setClass(this, ShipCertificateActivity.class);
                    intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否为拼团订单
     */
    private boolean hasTopicProduct(OrderDetailEntity entity) {
        // The first line with a positive topic id decides the result and also stores that line's
        // show value in topicShow. For example, topic ids [0, 12, 7] return true with the second
        // line's show value. An empty list returns false and leaves topicShow unchanged.
        boolean hasProductID = false;
        List<OrderDetailListEntity> orderDetailListEntities = entity.getData()
                .getOrderDetailList();
        for (int j = 0; j < orderDetailListEntities.size(); j++) {
            if (orderDetailListEntities.get(j).getTopicId() > 0) {
                hasProductID = true;
                topicShow = orderDetailListEntities.get(j).getShow();
                return hasProductID;
            }
        }
        return hasProductID;
    }

    /**
     * Hides the five main action buttons but not the update-price, message or phone buttons. The
     * custom flavor uses it for statuses 4 and 8 before showing only the delete button.
     */
    private void hideBottomButtons() {
        cancelOrderButton.setVisibility(View.GONE);
        refundOrderButton.setVisibility(View.GONE);
        delOrderButton.setVisibility(View.GONE);
        linkCustomerButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
    }

    /**
     * Builds the payment request from the order lines and actual payment, then starts it.
     */
    private void startPay() {
        // Takes the product id of each line in turn while the value is still zero or less. For
        // example, product ids [0, 0, 55] give 55, and all-zero ids leave 0.
        long mBidID = 0;
        JSONArray productList = new JSONArray();
        try {
            for (OrderDetailListEntity entity : orderDetail.getData().getOrderDetailList()) {
                if (mBidID <= 0) {
                    mBidID = entity.getProductID();
                }
                // Each line adds a productID entry if it has one, otherwise a userBidID entry if
                // that is positive. A line with neither adds nothing.
                if (entity.getProductID() > 0) {

                    productList.put(new JSONObject().put("productID", entity.getProductID()));
                } else if (entity.getUserBidID() > 0) {
                    productList.put(new JSONObject().put("userBidID", entity.getUserBidID()));
                }
            }
        } catch (JSONException e) {
            // A JSON failure only prints the stack trace, and payment continues with whatever
            // entries were added before it.
            e.printStackTrace();
        }
        // The payment amount goes through its decimal string into a BigDecimal and back to a
        // double for OrderPayment.
        BigDecimal counPriceLevel_total = new BigDecimal(String.valueOf(orderDetail.getData()
                .getActualPayment()));
        payHelper = new OrderPayment(OrderDetailActivity.this, orderDetail.getData().getOrderID(),
                mBidID, counPriceLevel_total.doubleValue(), 1, productList.toString());
        // 非默认应用时按配置设置支付方式
        if (App20Utils.getCurrentAppId() != 0) {
            payHelper.setPayOptions(true, MultiAppConfigInfo.WXPayEnable,true);
        }
        payHelper.startPay();
    }

    /**
     * Opens the refund form for this order and offers the full actual payment as the refund
     * amount, passed as a string.
     */
    private void applyRefund() {
        Intent intent = new Intent();
        intent.setClass(this, ApplyForRefundActivity.class);
        intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
        intent.putExtra("apply_price", String.valueOf(orderDetail.getData().getActualPayment()));
        startActivity(intent);
    }

    /**
     * Posted to mHandler by onLoadResult after orderDetail is replaced, so it always renders the
     * latest parsed order. It updates views already shown and does not rebuild the layout.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        @SuppressLint("SetTextI18n")
        public void run() {
            orderData = orderDetail.getData();
            orderBottomLayout.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            // Only the custom flavor toggles the shipping-info row here. A null or empty logistics
            // list hides it, and anything else shows it.
            if (ServiceManager.isCustomFlavor()) {
                if (orderData.getOrderLogistics() == null) {
                    sendProductInfoLayout.setVisibility(View.GONE);
                } else if (orderData.getOrderLogistics().isEmpty()) {
                    sendProductInfoLayout.setVisibility(View.GONE);
                } else {
                    sendProductInfoLayout.setVisibility(View.VISIBLE);
                }
            }
            // Each status branch sets the header text and then adapts the bottom bar to the
            // viewer's role. Every branch that hides the bar also clears the list layout's
            // padding.
            if (orderData.getStatus() == 1) {
                //待支付
                becauseTitle.setText("订单已提交,等待买家付款");
                becauseContent.setText("订单超过24小时未付款自动取消");
                if (isBuyer) {
                    cancelOrderButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    payButton.setText("付款");
                } else {
                    orderBottomLayout.setVisibility(android.view.View.GONE);
                    listLayout.setPadding(0, 0, 0, 0);
                }
            } else if (orderData.getStatus() == 2) {
                //待发货
                if (isTopicOrder) {
                    if (topicShow > 0) {
                        becauseTitle.setText("买家已付款");
                        becauseContent.setText("等待拼团成功，若未成团将自动退款");
                    } else if (topicShow == 0) {
                        becauseTitle.setText("买家已付款");
                        becauseContent.setText("拼团成功，等待卖家发货");
                    } else if (topicShow < 0) {
                        becauseTitle.setText("退款成功");
                        becauseContent.setText("拼团失败，已自动退款成功");
                    }
                } else {
                    becauseTitle.setText("订单已支付，等待" + sellerLabel + "发货");
                    becauseContent.setText("订单支付成功，等待" + sellerLabel + "确认并发货");
                }
                // The button is visible for both roles in status 2. The buyer's press reminds the
                // seller and the seller's press opens the shipping screen, both through
                // handleAction case 2.
                payButton.setVisibility(View.VISIBLE);
                cancelOrderButton.setVisibility(View.GONE);
                if (isBuyer) {
                    payButton.setText("提醒发货");
                    refundOrderButton.setVisibility(View.VISIBLE);
                } else {
                    payButton.setText("确认发货");
                }
            } else if (orderData.getStatus() == 3) {
                //待确认收货
                becauseTitle.setText(sellerLabel + "已发货");
                becauseContent.setText(sellerLabel + "已发货，确认收货后，货款将汇入" + sellerLabel + "账户");
                if (isBuyer) {
                    refundOrderButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    payButton.setText("确认收货");
                } else {
                    orderBottomLayout.setVisibility(android.view.View.GONE);
                    listLayout.setPadding(0, 0, 0, 0);
                }
            } else if (orderData.getStatus() == 4) {
                //交易成功
                becauseTitle.setText("交易成功");
                becauseContent.setText("交易成功,已将货款汇入" + sellerLabel + "账户");
                // In status 4 the custom flavor wins over the role check. The bar stays with only
                // the delete button.
                if (ServiceManager.isCustomFlavor()) {
                    orderBottomLayout.setVisibility(View.VISIBLE);
                    hideBottomButtons();
                    delOrderButton.setVisibility(View.VISIBLE);
                } else if (isBuyer) {
                    delOrderButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    refundOrderButton.setVisibility(View.GONE);
                } else {
                    orderBottomLayout.setVisibility(android.view.View.GONE);
                    listLayout.setPadding(0, 0, 0, 0);
                }
            } else if (orderData.getStatus() == 5) {
                //待确认退款
                becauseTitle.setText("买家申请退款");
                becauseContent.setText("订单已申请退款，" + sellerLabel + "同意后，即可成功退款");
                // Statuses 5, 6 and 7 show the refund-details row, whose click passes flags built
                // from the same status.
                lookRefundLayout.setVisibility(View.VISIBLE);
                if (isBuyer) {
                    orderBottomLayout.setVisibility(android.view.View.GONE);
                    listLayout.setPadding(0, 0, 0, 0);
                } else {
                    linkCustomerButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    payButton.setText("同意退款");
                }
            } else if (orderData.getStatus() == 6) {
                //退款成功
                becauseTitle.setText("退款成功");
                becauseContent.setText(sellerLabel + "已同意退款，退还的货款将在24小时内汇入买家的钱包");
                orderBottomLayout.setVisibility(android.view.View.GONE);
                listLayout.setPadding(0, 0, 0, 0);
                lookRefundLayout.setVisibility(View.VISIBLE);
            } else if (orderData.getStatus() == 7) {
                //已驳回退款
                becauseTitle.setText("已驳回退款申请");
                becauseContent.setText("已驳回买家的退款申请");
                lookRefundLayout.setVisibility(View.VISIBLE);
                orderBottomLayout.setVisibility(android.view.View.GONE);
                listLayout.setPadding(0, 0, 0, 0);
            } else if (orderData.getStatus() == 8) {
                //订单已取消
                becauseTitle.setText("订单已取消");
                becauseContent.setText("订单取消成功");
                // Status 8 follows the same flavor-first order as status 4. The custom flavor
                // shows only delete, a buyer loses the bar, and a seller gets the delete button.
                if (ServiceManager.isCustomFlavor()) {
                    orderBottomLayout.setVisibility(View.VISIBLE);
                    hideBottomButtons();
                    delOrderButton.setVisibility(View.VISIBLE);
                } else if (isBuyer) {
                    orderBottomLayout.setVisibility(android.view.View.GONE);
                    listLayout.setPadding(0, 0, 0, 0);
                } else {
                    payButton.setVisibility(View.GONE);
                    delOrderButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Any status outside 1 to 8 hides the header, while the fields below are still
                // filled.
                headerView.setVisibility(View.GONE);
            }

            // Without a recipient, the name and address views keep whatever text they had before.
            if (orderData.getRecepient() != null) {
                accountName.setText("收货人:" + orderData.getRecepient().getName() + "  " + orderData.getRecepient().getMobile());
                accountAddress.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(orderData.getRecepient().getAreaID())
                        + orderData.getRecepient().getDetail());
            }

            if (isTopicOrder) {
                pingtuanDescLayout.setVisibility(View.VISIBLE);
                pingtuanDescLayoutLine.setVisibility(View.VISIBLE);
            } else {
                pingtuanDescLayout.setVisibility(View.GONE);
                pingtuanDescLayoutLine.setVisibility(View.GONE);
            }
            // The listener is reattached on every refresh and replaces the previous one. It opens
            // the rules page at a path under ServiceManager.baseUrl.
            pingtuanDescLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getMainActivity(),
                            WebContentActivity.class);
                    intent.putExtra("extra_labelTitle", "拼团活动说明");
                    intent.putExtra("extra_url",ServiceManager.baseUrl+"/h5/service/s4.jsp");
                    startActivity(intent);
                }
            });
            orderItemsTitle.setText(orderData.getStoreTitle());
            // The actual payment is shown with thousands grouping after the currency sign.
            countMoney.setText("￥" + NumberUtils.toThousandStringWithEndZero(orderData.getActualPayment()));
            accountNamePhone.setText(StringUtils.isEmpty(orderData.getLinkman()) ? ""
                    : (orderData.getLinkman() + "  " + orderData.getLinkAccount()));
            // 订单号
            orderIdText.setText("订单号:" + orderData.getOrderCode());
            // 长按操作
            orderIdText.setTag(R.id.tag_text, String.valueOf(orderData.getOrderCode()));
            // A long press copies the order code that was stored in the tag_text tag just above.
            orderIdText.setOnLongClickListener(getActivityHelper().copyTextLongClickListener);

            // log
            if (logLayout.getChildCount() > 0 && orderData.getOrderTransactionLogs().size() > 0) {
                logLayout.removeAllViews();
            }
            for (int i = 0; i < orderData.getOrderTransactionLogs().size(); i++) {
                logLayout.addView(presenter.createLogView(orderData.getOrderTransactionLogs().get(i)
                                .getStatus(), orderData.getOrderTransactionLogs()
                        .get(i).getCreateDT()));
            }
            // 商品数量
            if (orderData.getProductCount() > 0)
                countCommodity.setText("共" + orderData.getProductCount() + "件商品");
            else
                countCommodity.setVisibility(View.GONE);

            // 留言
            if (StringUtils.isNotEmpty(orderData.getMemo())) {
                leaveMessage.setText("留言:" + orderData.getMemo());
            } else {
                leaveMessage.setText("留言:暂无留言");
            }
            // 邮费
            postage.setText(orderData.getPostage() <= 0.00 ? "￥0" : "￥" +
                    NumberUtils.toThousandSymbolStringWithZero(orderData.getPostage()));

        }
    };

    /**
     * Loading is shown on start and dismissed on both finish and error. A successful response goes
     * on to confirm receipt of the current order.
     */
    private final ApiCallback<ImResponse> requestCallback = new ApiCallback<ImResponse>() {

        @Override
        public void onFinish(ImResponse response, ServiceCallback.RequestInfo info) throws Exception {
            getActivityHelper().dismissLoading();
            if (response.isSuccess()) {
                presenter.confirmReceipt(String.valueOf(orderDetail.getData().getOrderID()));
            } else {
                getActivityHelper().showToast(response.message);
            }
        }

        @Override
        public void onError(Exception e) {
            getActivityHelper().dismissLoading();
            getActivityHelper().handleException(e);
        }

        @Override
        public void onStart() {
            getActivityHelper().showLoading();
        }
    };

    /**
     * Creates the screen and its list. The list's load runs through loadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate.
        super.setContentView(R.layout.order_detail_act);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(getResources().getString(
                R.string.order_detail_title));
        getNavigationBarHelper().showBackButton();
        if (getNavigationBarHelper().rightButton != null) {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
        if (ServiceManager.isCustomFlavor()) {
            getNavigationBarHelper().applyTheme();
        }
        if (findViewById(R.id.include_line) != null)
            findViewById(R.id.include_line).setVisibility(View.GONE);
        sellerLabel = getResources().getString(R.string.order_seller);
        getActivityHelper().showLoading();
        isBuyer = getIntent().getBooleanExtra("buyer", true);
        orderKey = getIntent().getStringExtra("order_key");
        tabNum = getIntent().getIntExtra("tab_num", 0);
        // The presenter must exist before inflateFooter runs on the next lines, because the footer
        // hands its buttons to presenter.bindClickViews.
        presenter = new OrderDetailPresenter(this, this);
        // Header and footer are added before setListAdapter. Older Android list views reject added
        // headers once an adapter is set.
        getListView().addHeaderView(inflateHeader());
        getListView().addFooterView(inflateFooter());
        adapter = new OrderDetailAdapter(this, getListView());
        if (ServiceManager.isCustomFlavor()) {
            adapter.itemClickListener = getActivityHelper().listItemHandler;
        }
        setListAdapter(adapter);
    }

    /**
     * Inflates the status header and injects its views into this activity's fields. The custom
     * flavor also changes the header background.
     */
    public View inflateHeader() {
        headerView = LayoutInflater.from(this).inflate(
                R.layout.order_detail_header, null);
        ViewUtils.inject(this, headerView);
        if (ServiceManager.isCustomFlavor()) {
            headerView.findViewById(R.id.head_layout).setBackgroundResource(
                    R.color.rmt_trend_name_color);
        }
        return headerView;
    }

    /**
     * No empty-view placeholder is shown, since the header and footer carry the content even when
     * the order has no lines.
     */
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    /**
     * Disables the base list's refresh header. Reloads come from postRefresh instead.
     */
    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    /**
     * Asks the presenter for the order with type 0 for a buyer or 1 for a seller. A missing order
     * key only shows a toast, so no result callback follows.
     */
    @Override
    public void loadData(boolean clearData) {
        prepareForLaunchData(clearData);
        if (StringUtils.isNotEmpty(orderKey)) {
            presenter
                    .loadOrderDetail(isBuyer ? 0 : 1, orderKey, clearData);
        } else {
            getActivityHelper().showToast("加载失败请重试");
        }
    }

    /**
     * Inflates the footer, binds its buttons through the presenter, and, in the custom flavor,
     * hides the discount and payment-method texts if present.
     */
    public View inflateFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.order_detail_footer, null);
        ViewUtils.inject(this, footerView);
        presenter.bindClickViews(sendProductInfoLayout, lookRefundLayout,
                telPhoneButton, payButton, refundOrderButton, linkCustomerButton,
                cancelOrderButton, updateMoneyButton, delOrderButton, sendMessageButton);
        if (ServiceManager.isCustomFlavor()) {
            if (preferentialText != null)
                preferentialText.setVisibility(View.GONE);
            if (payFunctionText != null)
                payFunctionText.setVisibility(View.GONE);
            getNavigationBarHelper().applyTheme();
        }
        return footerView;
    }

    /**
     * Handles the presenter's load result.
     */
    @Override
    public void onLoadResult(ImResponse response, boolean clearData) {

        if (response.isSuccess()) {
            // On success, the response data is parsed into orderDetail. isTopicOrder is set before
            // refreshRunnable is posted because the runnable reads it. The adapter is cleared
            // first so a reload does not duplicate lines.
            orderDetail = new Gson().fromJson(
                    response.data.toString(), OrderDetailEntity.class);
            isTopicOrder = hasTopicProduct(orderDetail);
            adapter.clearItems();
            adapter.addItems(orderDetail.getData().getOrderDetailList());
            mHandler.post(refreshRunnable);
            notifyLaunchDataCompleted(clearData, true);
            getActivityHelper().dismissLoading();
        } else {
            getActivityHelper().dismissLoading();
            getActivityHelper().showResponseError(response, "加载失败请重试");
            // The load is reported as completed on failure too, so the list leaves its loading
            // state either way.
            notifyLaunchDataCompleted(clearData, true);
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * 刷新tab并重新加载订单
     */
    private void refreshTab() {
        EventBus.getDefault().post(new RefreshTab(tabNum));
        postRefresh();
    }

    /**
     * The isDelOrder flag is not used. Every successful operation, deletion included, triggers
     * refreshTab.
     */
    @Override
    public void onOperateResult(ImResponse result, boolean isDelOrder) {
        if(result.isSuccess()){
           refreshTab();
        }else {
            getActivityHelper().showResponseError(result, "请求发送失败请重试");
        }
    }

    /**
     * 收到订单变更事件后提示并刷新
     */
    public void onEventMainThread(EventTempEntity eventTempEntity){
        // A null event is ignored. Otherwise any non-empty toast message is shown before the
        // refresh.
        if(eventTempEntity != null){
            if(StringUtils.isNotEmpty(eventTempEntity.toastMessage))
                getActivityHelper().showToast(eventTempEntity.toastMessage);
            refreshTab();
        }
    }
    /**
     * 监听支付结果
     */
    public void onEventMainThread(PayResultEvent event) {
        // The result is forwarded only if this screen started a payment.
        if(event!=null && payHelper!=null)
            payHelper.handlePayResult(event.result);
    }
    /**
     * 收到订单事件时刷新
     */
    public void onEventMainThread(CartUpdateEvent event) {
        // Only events of type 1 with action 4 reload the order. All other combinations are
        // ignored.
        if (event != null) {
            if (event.type == 1) {
                switch (event.action) {
                    case 4:
                        refreshTab();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void onEventMainThread(LoginStateEvent event) {
        // Any non-null login-state event reapplies the navigation bar theme.
        if (event != null) {
            getNavigationBarHelper().applyTheme();
        }
    }
}
