/*
 * Shows the user's orders, as buyer or seller depending on buyerMode. Each order's status code
 * becomes a status text and a setup of three buttons (delete, action, extra), including what each
 * button does. getView builds or reuses an OrderViewHolder. Its bind fills the header, then reuses
 * or inflates a child row in itemsLayout for each product line, and hides any leftover rows. Click
 * listeners keep only the row position and look the order up when tapped. They either start a
 * detail, price-change or shipping activity with an order_key extra, or hand the order id to
 * OrderActionHelper with the callback from the constructor. Paying builds an OrderPayment, gives
 * it to the PaymentLauncher, then starts payment.
 */
package main.com.jiutong.order_lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;
import main.com.jiutong.order_lib.activity.order.ShipCertificateActivity;
import main.com.jiutong.order_lib.activity.order.UpdateOrderPriceActivity;
import main.com.jiutong.order_lib.adapter.bean.OrderListItemEntity;
import main.com.jiutong.order_lib.helper.OrderActionHelper;
import main.com.jiutong.order_lib.util.OrderImageLoader;
import main.com.jiutong.order_lib.payment.OrderPayment;
import main.com.jiutong.order_lib.view.order.OrderActionViews.OrderListActionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 我的订单列表adapter
 */
public class OrderListAdapter extends AbstractBaseAdapter {
    /**
     * Read both when binding and when a listener fires. After changing it, the list must be
     * refreshed so the button texts and listeners match the new mode.
     */
    public boolean buyerMode;
    /**
     * Set from the constructor's num; sent as the tab_num extra and to deleteOrder.
     */
    public int tabNum;
    private AbstractBaseActivity activity;
    private OrderListActionCallback actionCallback;
    /**
     * One helper per adapter, shared by every row's remind, confirm, delete and refund listeners.
     */
    public OrderActionHelper actionHelper;

    public OrderListAdapter(Context context, ViewGroup list, int num,
                            OrderListActionCallback actionCallback) {
        super(context, list);
        // The context must be an AbstractBaseActivity, or this cast throws a ClassCastException;
        // the actions and the payment need the activity.
        activity = (AbstractBaseActivity) context;
        this.actionCallback = actionCallback;
        tabNum = num;
        actionHelper = new OrderActionHelper();
    }

    public OrderListItemEntity getOrderAt(int index) {
        // Every order lookup in this adapter casts the base adapter's bean, so each stored bean
        // must be an OrderListItemEntity.
        return (OrderListItemEntity) super.getAdapterBean(index);
    }

    @Override
    public Object getItem(int position) {
        return getOrderAt(position);
    }

    @Override
    public AbstractBaseAdapter.AdapterBean getAdapterBean(int index) {
        return getOrderAt(index);
    }

    @Override
    public Collection getDataItems() {
        return getOrders();
    }

    @SuppressWarnings("unchecked")
    public List<OrderListItemEntity> getOrders() {
        // Unchecked cast of the base data collection; the listeners index into this list with
        // their stored position.
        return (List<OrderListItemEntity>) super.getDataItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // The child views are looked up once per inflated row and kept in the holder, so recycled
        // rows skip the findViewById calls.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.order_item_orderlist, parent, false);
            holder.deleteButton = (Button) convertView
                    .findViewById(R.id.order_btn_del);
            holder.actionButton = (Button) convertView
                    .findViewById(R.id.order_btn_other);
            holder.storeTitleView = (TextView) convertView
                    .findViewById(R.id.order_text_store_title);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.order_text_status_subtitle);
            holder.moneyView = (TextView) convertView
                    .findViewById(R.id.order_text_moneys);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.order_text_nums);
            holder.itemsLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_item_layout);
            holder.extraButton = (Button) convertView
                    .findViewById(R.id.order_btn_link_us);
            holder.postageView = (TextView) convertView
                    .findViewById(R.id.order_text_postages);
            holder.tagImage = (ImageView) convertView
                    .findViewById(R.id.pingtuan_tag);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled views alike, overwriting every state the previous
        // order left behind.
        holder.bind(position);
        return convertView;
    }

    private class OrderViewHolder {
        private TextView storeTitleView;
        private TextView statusView;
        private TextView moneyView;
        private TextView countView;
        private TextView postageView;
        private Button deleteButton;
        private Button actionButton;
        private Button extraButton;
        private LinearLayout itemsLayout;
        private ImageView tagImage;

        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            OrderListItemEntity order = getOrderAt(position);
            // The concatenation always passes setText a String; a null title shows as the text
            // null.
            storeTitleView.setText("" + order.getStoreTitle());
            // Each case from 1 to 8 sets the visibility of all three buttons, because a recycled
            // row keeps its last visibility. Any other status code leaves the status text and
            // buttons as the reused view had them.
            switch (order.getStatus()) {
                case 1: // 等待买家付款
                    statusView.setText("等待买家付款");
                    deleteButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.GONE);
                    if (buyerMode) {
                        actionButton.setText("付款");
                        actionButton.setOnClickListener(new PayOrderListener(position));
                    } else {
                        actionButton.setText("查看详情");
                        actionButton.setOnClickListener(new OrderDetailListener(position));
                        // For a seller allowed to change prices, this second setText and
                        // setOnClickListener replace the detail ones, so the button opens the
                        // price-change flow instead.
                        if (com.bellatro.client.android.service.AccountService.canChangePrice()) {
                            actionButton.setText("改价");
                            actionButton.setOnClickListener(new ChangePriceListener(position));
                        }
                    }
                    break;
                case 2: // 等待卖家发货
                    // This is the only status whose text comes from a string resource rather than
                    // a literal.
                    statusView.setText(context.getString(R.string.order_wait_seller));
                    deleteButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.GONE);
                    if (buyerMode) {
                        actionButton.setText("提醒发货");
                        actionButton.setOnClickListener(new RemindShipListener(position));
                    } else {
                        actionButton.setText("确认发货");
                        actionButton.setOnClickListener(new ShipCertificateListener(position));
                    }
                    break;
                case 3:// 待买家收货
                    statusView.setText("等待买家收货");
                    deleteButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.GONE);
                    if (buyerMode) {
                        actionButton.setText("确认收货");
                        actionButton
                                .setOnClickListener(new ConfirmReceiptListener(
                                        position));
                    } else {
                        actionButton.setText("查看详情");
                        actionButton.setOnClickListener(new OrderDetailListener(position));
                    }
                    break;
                case 4:// 交易成功
                    statusView.setText("交易成功");
                    actionButton.setText("查看详情");
                    actionButton.setOnClickListener(new OrderDetailListener(
                            position));
                    // Completed orders show both a delete button and a detail button.
                    deleteButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.GONE);
                    deleteButton.setOnClickListener(new DeleteOrderListener(
                            position));
                    break;
                case 5:// 申请退款
                    actionButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    if (buyerMode) {
                        statusView.setText("买家申请退款");
                        actionButton.setText("查看详情");
                        extraButton.setVisibility(View.GONE);
                        actionButton.setOnClickListener(new OrderDetailListener(
                                position));
                    } else {
                        // A seller facing a refund request gets an agree-refund action plus the
                        // extra button, which dials the contact number.
                        statusView.setText("买家申请退款");
                        actionButton.setText("同意退款");
                        extraButton.setVisibility(View.VISIBLE);
                        extraButton.setOnClickListener(new ContactUsListener());
                        actionButton
                                .setOnClickListener(new RefundAgreeListener(position));
                    }
                    break;
                case 6:// 退款成功
                    statusView.setText("退款成功");
                    extraButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("查看详情");
                    actionButton.setOnClickListener(new OrderDetailListener(
                            position));
                    break;
                case 7:// 驳回退款申请
                    statusView.setText("驳回退款申请");
                    deleteButton.setVisibility(View.GONE);
                    extraButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("查看详情");
                    actionButton.setOnClickListener(new OrderDetailListener(
                            position));

                    break;
                case 8:// 订单已取消
                    statusView.setText("订单已取消");
                    extraButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    // Cancelled orders offer only deletion; the action button is hidden.
                    actionButton.setVisibility(View.GONE);
                    deleteButton.setOnClickListener(new DeleteOrderListener(position));
                    break;
            }
            // A product count of zero or less hides the count line entirely.
            if (order.getProductCount() > 0) {
                countView.setText("共" + order.getProductCount() + "件商品");
                countView.setVisibility(View.VISIBLE);
            }
            else countView.setVisibility(View.GONE);
            moneyView.setText("￥" + NumberUtils.toThousandStringWithEndZero(order.getActualPayment()));
            // The postage text is always set, but the next line shows it only when postage is
            // above zero; for example, 0.0 hides it and 8.0 shows it.
            postageView.setText("（含邮费￥" + NumberUtils.toString(order.getPostage()) + "）");
            postageView.setVisibility(order.getPostage() > 0.00d ? View.VISIBLE : View.GONE);

            // Child rows are reused by index. With 3 product lines and 5 existing children,
            // children 0 to 2 are refilled and 3 to 4 are hidden by the loop below; with 4 lines
            // and 2 children, two new rows are inflated and appended.
            for (int i = 0; i < order.getOrderDetailList().size(); i++) {
                OrderDetailItemViewHolder viewHolder;
                OrderListItemEntity.OrderDetailListEntity e = order.getOrderDetailList().get(i);

                View orderItemView;
                if (itemsLayout.getChildCount() > i) {
                    orderItemView = itemsLayout.getChildAt(i);
                } else {
                    orderItemView = layoutInflater
                            .inflate(R.layout.item_item_orderlist_item, itemsLayout, false);
                    itemsLayout.addView(orderItemView);
                }

                Object tag = orderItemView.getTag();
                // A missing tag marks a freshly inflated child; its holder is made once and then
                // stored on the child for later binds.
                if (tag == null) {
                    viewHolder = new OrderDetailItemViewHolder(orderItemView);
                    orderItemView.setTag(viewHolder);
                } else {
                    viewHolder = (OrderDetailItemViewHolder) tag;
                }

                // A previous bind with fewer product lines may have hidden this child, so it is
                // made visible again.
                orderItemView.setVisibility(View.VISIBLE);

                viewHolder.specView.setText("规格：" + e.getProductSpecTitle());
                // INVISIBLE rather than GONE keeps the spec line's space when the spec title is
                // empty.
                viewHolder.specView.setVisibility(StringUtils.isEmpty(e.getProductSpecTitle()) ? View.INVISIBLE : View.VISIBLE);
                viewHolder.priceView.setText("￥" + NumberUtils.toThousandStringWithEndZero(e.getQPrice()));
                viewHolder.quantityView.setText("x" + String.valueOf(e.getQuantity()));
                OrderImageLoader.displayImage(viewHolder.imageView, e.getFixProductPic(), 0, 0);
                // A positive topic id shows the tag image and prefixes the title with five spaces,
                // leaving blank room at the start of the text; otherwise the tag is hidden and the
                // title is shown as is.
                if (e.getTopicId() > 0) {
                    viewHolder.tagView.setVisibility(View.VISIBLE);
                    viewHolder.descView.setText("     " + e.getFixProductTitle());
                } else {
                    viewHolder.descView.setText(e.getFixProductTitle());
                    viewHolder.tagView.setVisibility(View.GONE);
                }
            }

            // 隐藏多余的商品行
            for(int j = order.getOrderDetailList().size(); j < itemsLayout.getChildCount(); j++) {
                View detailView = itemsLayout.getChildAt(j);
                if(detailView != null) {
                    detailView.setVisibility(View.GONE);
                }
            }
        }

    }

    private final static class OrderDetailItemViewHolder {
        @ViewInject(R.id.order_item_item_image)
        SimpleDraweeView imageView;
        @ViewInject(R.id.pingtuan_tag)
        ImageView tagView;
        @ViewInject(R.id.order_text_desc)
        TextView descView;
        @ViewInject(R.id.order_text_spec)
        TextView specView;
        @ViewInject(R.id.order_txt_money)
        TextView priceView;
        @ViewInject(R.id.order_text_num)
        TextView quantityView;

        public OrderDetailItemViewHolder(View convertView) {
            // Fills each @ViewInject field from the matching id inside the child row view.
            ViewUtils.inject(this, convertView);
        }
    }

    private class OrderDetailListener implements View.OnClickListener {

        /**
         * The listener stores the position, not the order; the order is looked up in getOrders
         * when the click happens.
         */
        private int position;

        public OrderDetailListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, OrderDetailActivity.class);
            // The order id is sent as a String under order_key, together with the current buyer
            // mode and tab number.
            intent.putExtra("order_key", String.valueOf(getOrders().get(position).getOrderID()));
            intent.putExtra("buyer", buyerMode);
            intent.putExtra("tab_num", tabNum);
            context.startActivity(intent);
        }
    }

    // 改价
    private class ChangePriceListener implements View.OnClickListener {
        private int position;

        public ChangePriceListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Orders of type 1 only get a toast; other types open the price-change screen with the
            // same extras as the detail screen.
            if (getOrders().get(position).getType() == 1) {
                getActivityHelper().showToast("该订单来自第三方，暂不支持改价");
            } else {
                Intent intent = new Intent();
                intent.setClass(context, UpdateOrderPriceActivity.class);
                intent.putExtra("order_key", String.valueOf(getOrders().get(position).getOrderID()));
                intent.putExtra("buyer", buyerMode);
                intent.putExtra("tab_num", tabNum);
                context.startActivity(intent);
            }
        }
    }


    // 提醒发货
    private class RemindShipListener implements View.OnClickListener {
        private int position;

        public RemindShipListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderListItemEntity order = getOrderAt(position);
            // Sends the order id as a String, with the activity and the constructor's callback, to
            // the shared helper.
            actionHelper.remindShip(activity,
                    String.valueOf(order.getOrderID()),
                    actionCallback);
        }
    }

    //确认发货
    private class ShipCertificateListener implements View.OnClickListener {
        private int position;

        public ShipCertificateListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, ShipCertificateActivity.class);
            // The shipping screen gets only the order id, without the buyer or tab_num extras.
            intent.putExtra("order_key", String.valueOf(getOrders().get(position).getOrderID()));
            context.startActivity(intent);
        }
    }

    // 确认收货
    private class ConfirmReceiptListener implements View.OnClickListener {
        private int position;

        public ConfirmReceiptListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            actionHelper.confirmReceipt(activity,
                    String.valueOf(getOrders().get(position).getOrderID()),
                    actionCallback);
        }
    }

    // 删除订单
    private class DeleteOrderListener implements View.OnClickListener {
        private int position;

        public DeleteOrderListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Deleting also passes the buyer mode and tab number to the helper.
            actionHelper.deleteOrder(activity, buyerMode, String
                            .valueOf(getOrders().get(position).getOrderID()),
                    tabNum, actionCallback);
        }
    }

    // 联系我们
    private class ContactUsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dials the us_phone string resource through the activity's helper; it needs no order,
            // so the listener keeps no position.
            activity.getActivityHelper().callPhone(activity.getString(R.string.us_phone));
        }
    }

    // 同意退款申请
    private class RefundAgreeListener implements View.OnClickListener {
        private int position;

        public RefundAgreeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Passes the order's refund amount along with its id.
            actionHelper.agreeRefund(activity,
                    getOrders().get(position).getRefundAmount(),
                    String.valueOf(getOrders().get(position).getOrderID()),
                    actionCallback);
        }
    }

    /**
     * Set through setPaymentLauncher; PayOrderListener calls it without a null check before
     * starting payment.
     */
    private PaymentLauncher paymentLauncher;

    public void setPaymentLauncher(PaymentLauncher launcher) {
        this.paymentLauncher = launcher;
    }

    /**
     * Receives each OrderPayment right after it is built, before its pay options are set and
     * before startPay.
     */
    public interface PaymentLauncher {
        void onPaymentCreated(OrderPayment helper);
    }

    private class PayOrderListener implements View.OnClickListener {
        private int position;

        public PayOrderListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderListItemEntity orderEntity = getOrderAt(position);
            if(orderEntity != null ) {
                // shopItemId takes the first line's product id and keeps updating while that value
                // is still 0 or less. Each line adds a productID entry if that id is positive,
                // else a userBidID entry if that id is positive, else nothing. Example: lines
                // (productID 0, userBidID 7) then (productID 42) give shopItemId 42 and the array
                // [{"userBidID":7},{"productID":42}].
                long shopItemId = 0l;
                JSONArray shopItemIds = new JSONArray();
                try {
                    for(OrderListItemEntity.OrderDetailListEntity e: orderEntity.getOrderDetailList()) {
                        if(shopItemId <= 0l) {
                            shopItemId = e.getProductID();
                        }
                        if(e.getProductID() > 0) {
                            shopItemIds.put(new JSONObject().put("productID", e.getProductID()));
                        }else if(e.getUserBidID() > 0) {
                            shopItemIds.put(new JSONObject().put("userBidID", e.getUserBidID()));
                        }
                    }
                } catch (JSONException e) {
                    // If the JSON building throws, the loop stops there and payment still goes
                    // ahead with the entries gathered so far.
                    e.printStackTrace();
                }
                // The payment is converted through its decimal string and back to a double;
                // OrderPayment also gets the order id, shopItemId, the constant 1 and the array's
                // JSON text.
                BigDecimal money = new BigDecimal(String.valueOf(orderEntity.getActualPayment()));
                OrderPayment helper = new OrderPayment(activity,
                        orderEntity.getOrderID(), shopItemId, money.doubleValue(), 1, shopItemIds.toString());
                paymentLauncher.onPaymentCreated(helper);
                // setPayOptions is called only when the current app id is not 0; for app id 0,
                // OrderPayment's own settings apply when startPay runs.
                if(App20Utils.getCurrentAppId() != 0) {
                    helper.setPayOptions(true, MultiAppConfigInfo.WXPayEnable, true);
                }
                helper.startPay();
            }
        }
    }

}
